package com.bravavo.game.helper;

/**
 * Two-letter language codes used as prefixes of full locale tags.
 */
public interface Helper_Language
{
	// 参照标准 en-US, en-UK, en-AU English
	String LNG_English = "en";

	// 参照标准 ja-JP Japan
	String LNG_Japan = "ja";

	// 参照标准 th-TH Thailand
	String LNG_Thailand = "th";

	// 参照标准 zh-CN Chinese
	String LNG_Chinese = "zh";
}
