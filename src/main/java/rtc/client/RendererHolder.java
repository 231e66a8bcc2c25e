/*
 * Acts as a video sink that passes each frame to a replaceable SurfaceViewRenderer and drops
 * frames while none is set. Every method synchronizes on the holder, so release() or setRenderer()
 * cannot run while a frame is being drawn, and frames arriving after release() are discarded.
 */
package rtc.client;

import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class RendererHolder implements VideoSink {
    public SurfaceViewRenderer renderer;

    public synchronized SurfaceViewRenderer getRenderer() {
        return renderer;
    }

    public synchronized void release() {
        if (renderer != null) {
            renderer.release();
        }
        renderer = null;
    }

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        if (renderer == null) {
            return;
        }
        renderer.onFrame(frame);
    }

    public synchronized void setRenderer(SurfaceViewRenderer renderer) {
        this.renderer = renderer;
    }
}
