/*
 * Holds fixed configuration paths as public constants: a log file, a JSON data folder, dictionary
 * and hash files, and the PDF folder that MainProcess.test1 scans.
 */
package bupt.extract.example;

public class ConstInfo {
	//配置项：log文件
	public static final String logdir="/root/json/log/analysis.log";
	//配置项：json数据路径
	public static final String datadir="/root/json/json/";
	//配置项：公告字典路径
	public static final String dicpath="/root/json/dic/dic";
	//配置项：公告字典hash路径
	public static final String hashpath="/root/json/dic/hash";
	//测试用 只对windows系统有效
	public static final String pdfpath="D:\\pdf_test\\process\\shenzhen\\test1";
	
}
