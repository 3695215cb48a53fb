package com.dordetia.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音：小写、无声调、无分隔（"打开照明" → "dakaizhaoming"），用于匹配语音命令；
 * 非汉字原样保留，多音字取第一个读音。
 */
public class PinyinUtil {
	private static PinyinUtil instance = null;
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private PinyinUtil() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static synchronized PinyinUtil getInstance() {
		if (instance == null) {
			instance = new PinyinUtil();
		}
		return instance;
	}

	public String toPinyin(String text) {
		StringBuilder pinyin = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			pinyin.append((readings == null || readings.length == 0) ? String.valueOf(c) : readings[0]);
		}
		return pinyin.toString();
	}
}
