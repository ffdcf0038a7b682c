// Stand-in for a sound card: opens OpenAL as the game's sound engine does, not a real device.
package standin.sound;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;

/**
 * Opens the default OpenAL device and makes a context current for the whole process, as the game's
 * sound engine does at start; closed at JVM exit so OpenAL Soft's wave backend finishes its file.
 */
public final class OpenALDevice {
    private OpenALDevice() {}

    /** Returns false (and logs why) when no device or context opens; never throws. */
    public static boolean openDefault() {
        try {
            long device = ALC10.alcOpenDevice((ByteBuffer) null);
            if (device == 0L) {
                System.err.println("[standin] OpenAL: no device opened (set ALSOFT_CONF or ALSOFT_DRIVERS)");
                return false;
            }
            ALCCapabilities caps = ALC.createCapabilities(device);
            long context = ALC10.alcCreateContext(device, (IntBuffer) null);
            if (context == 0L || !ALC10.alcMakeContextCurrent(context)) {
                System.err.println("[standin] OpenAL: no context made current");
                ALC10.alcCloseDevice(device);
                return false;
            }
            AL.createCapabilities(caps);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                ALC10.alcMakeContextCurrent(0L);
                ALC10.alcDestroyContext(context);
                ALC10.alcCloseDevice(device);
            }));
            return true;
        } catch (Throwable t) {
            System.err.println("[standin] OpenAL: " + t);
            return false;
        }
    }
}
