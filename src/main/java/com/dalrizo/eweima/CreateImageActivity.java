/*
 * Screen that shows the logged-in user's profile card next to a QR code for that user's
 * registration link. onCreate sets the title, then onInit copies the name, phone, verification
 * text and three badge flags from the shared login info into the injected views. Finally
 * createQRImage encodes the register URL plus the user id into a 200 by 200 bitmap. Both steps
 * read Appconfig.loginInfo, so it must be filled before this activity starts.
 */
package com.dalrizo.eweima;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.MyLog;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.util.Hashtable;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_erweima)
public class CreateImageActivity extends BaseActivity {
	@ViewInject(R.id.iv_head)
	private ImageView imageViewHead;
	@ViewInject(R.id.tv_title)
	private TextView textViewTitle;
	@ViewInject(R.id.ibtn_add)
	private ImageButton imageButtonAdd;
	@ViewInject(R.id.tv_name)
	private TextView textViewName;
	@ViewInject(R.id.tv_id)
	private TextView textViewId;
	@ViewInject(R.id.tv_approve)
	private TextView textViewApprove;
	@ViewInject(R.id.tv_head)
	private TextView textViewHead;
	@ViewInject(R.id.is_vip)
	private ImageView imageViewVip;
	@ViewInject(R.id.is_provide)
	private ImageView imageViewProvide;
	@ViewInject(R.id.is_supplier)
	private ImageView imageViewSupplier;
	private ImageView sweepIV;
	/**
	 * Pixel size of both the encoded matrix and the bitmap; the pixel array length and the
	 * setPixels stride are derived from these, so all three stay in step.
	 */
	private int QR_WIDTH = 200, QR_HEIGHT = 200;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The QR target view is not injected, so it is looked up here; it must be found before
		// createQRImage runs a few lines later.
		sweepIV = (ImageView) findViewById(R.id.test_iv);
		textViewTitle.setText("我的二维码");
		onInit();
		createQRImage(Appconfig.URL_SHOP_REGISTER + Appconfig.loginInfo.getUser_id());
	}

	private void onInit() {
		imageButtonAdd.setVisibility(View.GONE);
		String cicleName = Appconfig.loginInfo.getUser_name();
		// The placeholder over the avatar shows at most the last two characters of the name, e.g.
		// "ABCD" gives "CD"; a one-character name is shown whole and an empty name leaves the text
		// unset.
		if (cicleName.length() >= 2) {
			textViewHead.setText(cicleName.substring(cicleName.length() - 2, cicleName.length()));
		} else if (cicleName.length() == 1) {
			textViewHead.setText(cicleName);
		}
		CommUtil.displayImage(Appconfig.loginInfo.getHeadimg(), imageViewHead, Appconfig.displayImageOptions,
				new CommUtil.ImageLoderCallBack() {
					@Override
					public void finish() {
						textViewHead.setVisibility(View.GONE);
					}
				});
		textViewName.setText(Appconfig.loginInfo.getUser_name());
		textViewId.setText(Appconfig.loginInfo.getMobile_phone());
		textViewApprove.setText("");
		textViewApprove.setText(CommUtil.getString(Appconfig.loginInfo.getIs_real()).equals("1") ? "已认证" : "未认证");
		imageViewVip
				.setVisibility(CommUtil.getString(Appconfig.loginInfo.getIs_vip()).equals("1") ? View.VISIBLE : View.GONE);
		imageViewProvide.setVisibility(CommUtil.getString(Appconfig.loginInfo.getIs_provide()).equals("1") ? View.VISIBLE
				: View.GONE);
		imageViewSupplier
				.setVisibility(CommUtil.getString(Appconfig.loginInfo.getIs_supplier()).equals("1") ? View.VISIBLE
						: View.GONE);
	}

	public void createQRImage(String url) {
		MyLog.V(url);
		try {
			if (!(url == null || "".equals(url) || url.length() < 1)) {
				Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
				hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
				// The UTF-8 character set hint lets non-ASCII text in the link be encoded.
				BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
				int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
				for (int y = 0; y < QR_HEIGHT; y++) {
					for (int x = 0; x < QR_WIDTH; x++) {
						// Copies the matrix row by row into a flat array at index y * width + x,
						// e.g. x=3, y=2 gives 403; dark modules become black and the rest white.
						if (bitMatrix.get(x, y))
							pixels[y * QR_WIDTH + x] = Color.BLACK;
						else
							pixels[y * QR_WIDTH + x] = Color.WHITE;
					}
				}
				Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
				bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
				sweepIV.setImageBitmap(bitmap);
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
