/*
 * Wraps the mmseg4j segmenter: it loads a dictionary from a path and splits Chinese text into
 * words. The words are either joined with a separator, or filtered to Han characters and a minimum
 * length. The Dictionary is static, so each constructor call replaces the dictionary that every
 * SegWord instance uses.
 */
package bupt.extract.analysis.util;

import com.chenlb.mmseg4j.ComplexSeg;
import com.chenlb.mmseg4j.Dictionary;
import com.chenlb.mmseg4j.MMSeg;
import com.chenlb.mmseg4j.MaxWordSeg;
import com.chenlb.mmseg4j.Seg;
import com.chenlb.mmseg4j.SimpleSeg;
import com.chenlb.mmseg4j.Word;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 中文切分词
 * 
 * 
 */
public class SegWord {
	/**
	 * Static and shared, so the most recently constructed SegWord decides which dictionary all
	 * instances segment with.
	 */
	private static Dictionary dic;

	/**
	 * 
	 * @param dicpath
	 *            词库路径
	 */
	public SegWord(String dicpath) throws Exception {
		dic = Dictionary.getInstance(dicpath);
	}

	/**
	 * 去掉特殊字符，去空格
	 * 
	 * */
	private String StringFilter(String str) throws PatternSyntaxException {
		// 只保留汉字
		String regEx = "[^\u4E00-\u9FA5\uf900-\ufa2d]";
		// Keeps CJK unified ideographs U+4E00–U+9FA5 and compatibility ideographs U+F900–U+FA2D
		// and removes everything else, so "2012年" becomes "年".
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
		// 替换与模式匹配的所有字符（即非中文字符的字符）为空字符串，
	}

	/**
	 * 
	 * 下面是三种分词算法
	 * 
	 * @param index
	 *            算法类型
	 * 
	 *            0：复杂切分 ComplexSeg
	 * 
	 *            1：最多切分 MaxWordSeg
	 * 
	 *            2：简单切分 SimpleSeg
	 * @return Seg
	 */
	public Seg getSeg(int index) {
		// Any index other than 0, 1 or 2 prints an error and returns null.
		Seg seg = null;
		switch (index) {
		case 0:
			seg = new ComplexSeg(dic);
			break;
		case 1:
			seg = new MaxWordSeg(dic);
			break;
		case 2:
			seg = new SimpleSeg(dic);
			break;
		default:
			System.out.println("index error!");
		}
		return seg;
	}

	/**
	 * 分词并用分割符号连接成String返回
	 * 
	 * @param input
	 * @param wordSpilt
	 * @return
	 * @throws IOException
	 */
	public String segWords(Reader input, String wordSpilt) throws IOException {

		StringBuilder sb = new StringBuilder();

		// 选择分词类型
		Seg seg = getSeg(0);
		// 建立分词实例
		MMSeg mmSeg = new MMSeg(input, seg);
		Word word = null;
		boolean first = true;
		// The separator goes only between words; for example, "现金" and "流量" with "|" give "现金|流量".
		while ((word = mmSeg.next()) != null) {
			if (!first) {
				sb.append(wordSpilt);
			}
			String w = word.getString();
			sb.append(w);
			first = false;

		}
		return sb.toString();
	}

	/*
	 * 分词后只保留汉字，返回长度不小于n的词列表
	 * 
	 * */
	public ArrayList<String> segWords(Reader input, int n) throws IOException {

		// 存储词的列表
		ArrayList<String> words = new ArrayList<String>();

		// 选择分词类型
		Seg seg = getSeg(0);
		// 建立分词实例
		MMSeg mmSeg = new MMSeg(input, seg);

		Word word = null;
		while ((word = mmSeg.next()) != null) {

			String w = word.getString();
			// Filtering comes before the length test, so only Han characters count. With n = 2,
			// "现金1" becomes "现金" and is kept, while an all-digit token becomes "" and is dropped
			// for any n ≥ 1.
			w = StringFilter(w);
			if (w.length() >= n) {
				words.add(w);
			}

		}
		return words;

	}

	/**
	 * 
	 * @param txt
	 *            分词内容
	 * @param wordSpilt
	 *            分词分割符号
	 * @return String
	 * @throws IOException
	 */

	public String segWords(String txt, String wordSpilt) throws IOException {
		return segWords(new StringReader(txt), wordSpilt);
	}

	/*
	 * 将字符串分词并返回该分词列表
	 * 
	 * */
	public ArrayList<String> segWords(String txt, int n) throws IOException {
		return segWords(new StringReader(txt), n);
	}

	/**
	 * 返回该子串的分割词列表
	 * 
	 * @param txt
	 * @param n
	 * @return
	 * @throws IOException
	 */
	public ArrayList<String> getWords(String txt, int n) throws IOException {
		// The entry point CheckQC uses: it wraps txt in a StringReader and returns the filtered
		// words of at least n characters.
		return segWords(txt, n);
	}

}
