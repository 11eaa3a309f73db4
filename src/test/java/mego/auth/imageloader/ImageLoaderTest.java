/*
 * Checks that an ImageLoader puts the placeholder resource into the view at once and later
 * replaces it with the bitmap downloaded from the local service stub. It then stops the stub and
 * loads the same url into a new view through a second ImageLoader. That load can only succeed if
 * the image from the first download is kept where a new loader instance can reach it.
 */
package mego.auth.imageloader;

import static mego.auth.MegoTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import megostub.MegoServiceStub;
import mego.auth.MegoTestSupport;
import mego.auth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void showsThePlaceholderThenTheImageAndKeepsItInMemory() throws Exception {
        // Port 0 lets the system choose a free port, which baseUrl reads back.
        MegoServiceStub service = MegoServiceStub.start(MegoTestSupport.DATA, 0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = service.baseUrl() + "icons/meward_app.png";
        ImageView view = new ImageView(activity);
        new ImageLoader(activity).DisplayImage(url, R.drawable.auth_transp, view);
        assertEquals(R.drawable.auth_transp, shadowOf(view.getDrawable()).getCreatedFromResId());

        // The placeholder is replaced later, so await repeats this check until the bitmap is
        // shown. 20 is the width expected for the served icon.
        await(() -> width(view) == 20);
        service.stop();
        ImageView again = new ImageView(activity);
        new ImageLoader(activity).DisplayImage(url, R.drawable.auth_transp, again);
        // There is no await here: with the server stopped, the bitmap must be in the view as soon
        // as DisplayImage returns.
        assertEquals(20, width(again));
    }

    private static int width(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }
}
