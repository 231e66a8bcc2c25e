package app.compat.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The display pieces below the ROM's cast API: fixed car-screen ids and the tagged layer lists. */
@RunWith(RobolectricTestRunner.class)
public class LegacyDisplayImplTest {
    @Test
    public void carScreensHaveFixedIdsAndOtherNamesNeedTheCastService() {
        LegacyDisplayImpl display = new LegacyDisplayImpl();
        assertEquals(80000, display.registerVirtualDisplayInfo2("pkg", "vivo_car_screen", 0));
        assertEquals(80003, display.registerVirtualDisplayInfo2("pkg", "vivo_car_screen_3", 0));
        assertEquals(81000, display.registerVirtualDisplayInfo2("pkg", "Carlife_PresentationScreen", 0));
        assertEquals(0, display.registerVirtualDisplayInfo2("pkg", "WebRTC_ScreenCapture", 0));
    }

    @Test
    public void layerListsNeedTheirPackageAndAtLeastOneLayer() {
        LegacyDisplayImpl display = new LegacyDisplayImpl();
        assertFalse(display.filterLayers(0, List.of("inside:a", "outside:b")));
        assertFalse(display.filterLayers(0, List.of("display:pkg", "inside:", "plain")));
        // Well formed, yet the device has no SurfaceControl filter: false, and nothing throws.
        assertFalse(display.filterLayers(0, List.of("display:pkg", "outside:pkg")));
    }
}
