/*
 * Turns emoji codes in text into inline images. A map from code to drawable id is read once from a
 * raw resource, then a regex scan puts an ImageSpan over each known code. The single instance
 * keeps the map, so it loads on the first conversion and is reused after that.
 */
package com.dalrizo.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.dalrizo.yiku.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换：文字中的表情代码（如 [微笑]）换成表情图片，表情表见 res/raw/emoji.txt（每行 代码,图片名）
 */
public class FaceConversionUtil {

	private static FaceConversionUtil mFaceConversionUtil;

	/** 表情代码 -> 图片资源id */
	private Map<String, Integer> emojiMap;

	/**
	 * Matches one bracketed token containing no brackets, such as [smile]; a token missing from
	 * the map stays as plain text.
	 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	private FaceConversionUtil() {
	}

	public static FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * 把文字中的表情代码转换成图片，其他文字不变
	 */
	public SpannableString getExpressionString(Context context, String str) {
		SpannableString spannableString = new SpannableString(str);
		Map<String, Integer> map = getEmojiMap(context);
		Matcher matcher = FACE_PATTERN.matcher(str);
		while (matcher.find()) {
			Integer resId = map.get(matcher.group());
			if (resId != null) {
				spannableString.setSpan(new ImageSpan(context, resId, ImageSpan.ALIGN_BOTTOM),
						matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

	private Map<String, Integer> getEmojiMap(Context context) {
		// Built only once: if reading fails partway, the partial map is kept and the file is not
		// read again.
		if (emojiMap == null) {
			emojiMap = new HashMap<String, Integer>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						context.getResources().openRawResource(R.raw.emoji), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					String[] item = line.split(",");
					// Lines without exactly one comma are skipped, and a name with no matching
					// drawable (id 0) is dropped.
					if (item.length == 2) {
						int resId = context.getResources().getIdentifier(item[1].trim(), "drawable",
								context.getPackageName());
						if (resId != 0) {
							emojiMap.put(item[0].trim(), resId);
						}
					}
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return emojiMap;
	}
}
