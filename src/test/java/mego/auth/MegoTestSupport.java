package mego.auth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import megostub.MegoServiceStub;
import mego.rest.AuthController;

/** Starts the Mego service stand-in for a test and waits on the library's answers. */
public final class MegoTestSupport {

    public static final File DATA = new File("stubs/mego-service.json");

    private MegoTestSupport() {
    }

    /** Points the library at the service. */
    public static MegoServiceStub pointAt(MegoServiceStub service) {
        AuthController.GET_HOST_URL = service.baseUrl() + "host_manager/HostName/GetHostName";
        AuthController.AUTH_URL = service.baseUrl() + AuthController.AUTH_EXTENSION;
        return service;
    }

    public static MegoServiceStub startService() throws Exception {
        return pointAt(MegoServiceStub.start(DATA, 0));
    }

    /** Runs the main looper until done, as the app's main thread would. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Authorises the host activity with the service through intializeSDK. */
    public static AuthorisedPreference authorise(Activity activity) throws InterruptedException {
        new MegoAuthorizer(activity).intializeSDK();
        AuthorisedPreference preference = new AuthorisedPreference(activity);
        await(() -> preference.isMewardExist() && preference.getPageType() == 3);
        return preference;
    }
}
