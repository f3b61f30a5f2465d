/*
 * Opens the invitation card screen for a signed-in user and checks three things: the user's name,
 * the phone number, and a QR code that decodes to the registration link for that user id.
 */
package com.dalrizo.eweima;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrizo.bean.LoginInfo;
import com.dalrizo.util.Appconfig;
import com.dalrizo.yiku.AppTestCase;
import com.dalrizo.yiku.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CreateImageActivityTest extends AppTestCase {

    @Test
    public void cardShowsUserAndQrDecodesToInviteLink() throws Exception {
        LoginInfo me = signIn();
        CreateImageActivity a = Robolectric.buildActivity(CreateImageActivity.class).setup().get();
        assertEquals(me.getUser_name(), ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(me.getMobile_phone(), ((TextView) a.findViewById(R.id.tv_id)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.test_iv)).getDrawable()).getBitmap();
        // The bitmap's pixels are copied row by row, with a stride equal to the width, into the
        // ARGB array that RGBLuminanceSource reads. HybridBinarizer then turns it into black and
        // white for QRCodeReader.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(Appconfig.URL_SHOP_REGISTER + me.getUser_id(), text);
    }
}
