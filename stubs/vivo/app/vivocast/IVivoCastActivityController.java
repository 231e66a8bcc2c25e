/* Stand-in for an OEM ROM interface (only the maker's devices have it): a parameter type of VivoCastManager. */
package vivo.app.vivocast;

public interface IVivoCastActivityController {
}
