/*
 * Decides whether a parsed table covers every expected category of keywords. The constructor
 * splits the first cell of each row into Chinese words at least two characters long, then loads a
 * map from dictionary lines to the names of the files holding them. checkQC then records which
 * numbered category files those words belong to. Both lists are filled in the constructor, so
 * checkQC relies on construction having completed.
 */
package bupt.extract.analysis.util;

import bupt.extract.analysis.entity.AnalysedForm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class CheckQC {
	
	/**
	 * Each dictionary line maps to the name of its file. A line present in several files keeps the
	 * name of the file read last, because put overwrites the earlier entry.
	 */
	private HashMap<String,String> map = new HashMap<String, String>();

    private ArrayList<String> wordarray;

    private AnalysedForm form = null;

    private SegWord seg =  null;

    public CheckQC(AnalysedForm form) throws Exception {
    	this.form = form;
        seg = new SegWord("/root/json/dic/dic");
        // Segmentation needs seg, which is built on the line above. Only column 0 of each row is
        // read, so the row labels feed the check and the figures do not.
        wordarray = processKeyWords();
        buildHash();
    }

    private ArrayList<String> processKeyWords() throws Exception {
        ArrayList<String> res = new ArrayList<String>();
        String[][] content = form.getForm().getContent();
        for(int i = 0;i < content.length;i++){
            String tem = content[i][0];
            // With n = 2, words shorter than two Han characters after filtering are dropped.
            ArrayList<String> sub = seg.getWords(tem,2);
            for(int j = 0;j < sub.size();j++){
                res.add(sub.get(j));
            }
        }
        return res;
    }

    // 每个词典文件中的每一行映射到该文件名
    private void buildHash() throws Exception{  
		File file = new File("/root/json/dic/hash");
		File[] files = file.listFiles();
		for(int i = 0;i < files.length;i++){
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(files[i]),"GBK"));
			try {
				String line = br.readLine();
				while(line != null){
					map.put(line,files[i].getName());
					line = br.readLine();
				}
			} finally {
				br.close();
			}
		}
	}

    // 文件名中 ".txt" 前的一位数字为类别序号，所有类别都出现才算通过
    public boolean checkQC(int nameNum,String tableType) throws Exception{
        // visit[k] becomes 1 once category k+1 is seen. For example, a word mapped to
        // "balance2.txt" with tableType "balance" finds ".txt" at pos 8 and reads the digit '2' at
        // 7..8, so visit[1] = 1. Only one digit is read, so category numbers run from 1 to 9.
        int[] visit = new int[nameNum];
        for(int i = 0;i < wordarray.size();i++){
            String tem = wordarray.get(i);
            String name = map.get(tem);
            if(name != null && name.contains(tableType)){
                int pos = name.indexOf(".txt");
                int num = Integer.parseInt(name.substring(pos - 1,pos));
                visit[num - 1] = 1;
            }
        }
        // Returns true only when every one of the nameNum slots was hit. With nameNum 0 there are
        // no slots, so it returns true.
        for(int i = 0;i < visit.length;i++){
            if(visit[i] == 0)
                return false;
        }
        return true;
    }
}
