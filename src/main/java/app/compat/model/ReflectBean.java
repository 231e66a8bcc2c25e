/*
 * Result holder for a reflective call: whether the call succeeded, which starts true, and the
 * boolean it returned, which starts false.
 */
package app.compat.model;

public class ReflectBean {
    public boolean methodResultBoolean;
    public boolean methodCallSuccess;

    public ReflectBean() {
        this.methodResultBoolean = false;
        this.methodCallSuccess = true;
    }

    public boolean getMethodCallSuccess() {
        return this.methodCallSuccess;
    }

    @Override
    public String toString() {
        return "ReflectBean{methodResultBoolean=" + this.methodResultBoolean + ", methodCallSuccess=" + this.methodCallSuccess + '}';
    }

    /**
     * Returns this so the setter can be chained after construction.
     */
    public ReflectBean setMethodCallSuccess(boolean methodCallSuccess) {
        this.methodCallSuccess = methodCallSuccess;
        return this;
    }
}
