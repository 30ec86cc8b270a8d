/*
 * Turns positioned text from a PDF page into table grids with titles. sortAll must run first: it
 * sorts the cells, splits their y values into one boundary list per table (Ypos) and gathers each
 * table's distinct x values (Xpos). processWord then builds an empty grid per table, places every
 * word occurrence into the enclosing cell, and reads nearby text lines as titles and a tail flag.
 * LineToForms() copies the grids into AnalyseForm objects. Ypos, Xpos, forms, titles and tailflag
 * are indexed by table number and must stay aligned.
 */
package bupt.extract.basic.util;

import bupt.extract.analysis.entity.AnalyseForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.pdfbox.util.FormCell;
import org.apache.pdfbox.util.FormPosition;
import org.apache.pdfbox.util.LinePosition;

public class LineToForms {  

	/***
	 * 用于记录各单词,数量，符号的坐标位置（与坐标轴的边距离）
	 */
    private ArrayList<FormCell> positionCells=null;
    
    /***
     * 各文字与其坐标（x到y集合）的映射
     */
    private Map<String, TreeMap<Float, TreeSet<Float>>> characterListMapping = new HashMap<String, TreeMap<Float, TreeSet<Float>>>();

     
    /**
     * Per table, ascending y values acting as row boundaries; Xpos holds the column boundaries. A
     * grid has one row and one column fewer than its boundary counts.
     */
    private ArrayList<ArrayList<Float>> Ypos=new ArrayList<ArrayList<Float>>();
    private ArrayList<ArrayList<Float>> Xpos=new ArrayList<ArrayList<Float>>();
    
    /**
     * 存放标题的集合
     */
    private ArrayList<String> titles=new ArrayList<String>();
    private ArrayList<Float> titlesIndex=new ArrayList<Float>();
    
    /**
     * 保存标志位
     */
    private ArrayList<Boolean> tailflag=new ArrayList<Boolean>();
    private ArrayList<Float> tailIndex=new ArrayList<Float>();
    
    /**
     * 读回文本，用来提取标题
     */
    private LinkedHashMap<LinePosition,String> writeLine =null;
    
    
    /**
     * Flips writeLine positions (pageHeight minus position[1]) before they are compared with cell
     * y values.
     */
    private float pageHeight=0;
    
    
    /**
     * One grid per table, each cell a TreeSet ordered by CompareWord; null when a table has fewer
     * than two boundaries on either axis.
     */
    private ArrayList<TreeSet<WordPosInfo>[][]> forms=new ArrayList<TreeSet<WordPosInfo>[][]>();
    
    private float tolerance=2f;
    /**
     * Keeps the caller's collections by reference; sortAll sorts positionCells in place, so the
     * caller's list is reordered too.
     */
    public LineToForms(ArrayList<FormCell> positionCells , Map<String, TreeMap<Float, TreeSet<Float>>> characterListMapping ,LinkedHashMap<LinePosition,String> writeLine , float pageHeight){
    	this.positionCells=positionCells;
    	this.characterListMapping = characterListMapping;
    	this.writeLine =writeLine;
    	this.pageHeight=pageHeight;
    }
    
    /**
     * 使用内置的排序规则进行排序
     * 1.y坐标相同，按高度排序
     * 2.y坐标不同，简单直接排序
     * 
     * 对于每一行：
     *     y坐标之差小于tolerance时记为同一行，
     *     同一行的高度取其中最大的高度
     * 
     */
    public void sortAll(){
    	
    	Collections.sort(positionCells, new CompareAll());
    	
    	ArrayList<Float> sub=new ArrayList<Float>();
    	
    	if(positionCells==null || positionCells.size()==0) return ;
    	float preheight=positionCells.get(0).getPosition().getHeight();
    	sub.add(positionCells.get(0).getPosition().getY());
    	
    		
    	for(int i=1;i<positionCells.size();i++){
    		float y=positionCells.get(i).getPosition().getY();
    		float height=positionCells.get(i).getPosition().getHeight();
    		if(height>preheight) preheight=height;    		
    		// Each cell is compared with the last recorded boundary, not the previous cell.
    		// Example with tolerance 2: boundary 100, height 10; y 101 is within 2 and skipped; y
    		// 108 is less than 10+2 past 100, so it becomes a boundary of the same table; y 150 is
    		// 42 past 108, so the list closes as a table and a new one starts.
    		if(Math.abs(y-sub.get(sub.size()-1))<tolerance)//y1与y2相等(在误差允许范围内)
    		   continue;
    		//大于行头
    		if(y-sub.get(sub.size()-1)<preheight+tolerance){
    			sub.add(y);
    			preheight=height;   			
    		}else{//大于下一行的行首    			
    			Ypos.add(sub);
    			sub=new ArrayList<Float>();
    			sub.add(y);
    			preheight=height;  			
    		}
    	}
    	if(sub.size()!=0) Ypos.add(sub);//此处防止最后一行溢出
    	
    	for(int fcnt=0;fcnt<Ypos.size();fcnt++){    		
    		//找到该行的最大最小y值
    		float maxY=Ypos.get(fcnt).get(Ypos.get(fcnt).size()-1);
    		float minY=Ypos.get(fcnt).get(0);
    		//处理该行内数据，按x从小到大排序
    		TreeSet<FormPosition> temx=new TreeSet<FormPosition>(new CompareX(2.0));
    		for(int i=0;i<positionCells.size();i++){
    			FormPosition pos=positionCells.get(i).getPosition();
    			float temy=pos.getY();
    			//将走行的数据集中在一起			
    			if(temy<=maxY&&temy>=minY){//在该行内
    				temx.add(pos);
    			}    			
    		}
    		//按该行内单元格数据归类在一起
    		ArrayList<Float> perx=new ArrayList<Float>();
    		Iterator<FormPosition> it=temx.iterator();
    		FormPosition per;
    		while(it.hasNext()){
    			per=it.next();
    			perx.add(per.getX());
    		}
    		Xpos.add(perx);   		
    	}
    }
    
    private void initForms(){
    	int fcnt=Xpos.size();
    	//每一张表
    	for(int i=0;i<fcnt;i++){
    		// Example: 4 y boundaries and 3 x boundaries give a 3 by 2 grid. null is added rather
    		// than skipped so indices keep matching Ypos and Xpos.
    		int m=Ypos.get(i).size()-1;
    		int n=Xpos.get(i).size()-1;
    		if(m>0&&n>0){
    			TreeSet<WordPosInfo>[][] tem=new TreeSet[m][n];
    			for(int line=0;line<m;line++){
    				for(int col=0;col<n;col++){
    					tem[line][col]=new TreeSet<WordPosInfo>(new CompareWord());
    				}
    			}    			
    			forms.add(tem);
    		}else{
    			forms.add(null);
    		}   		
    	}
    }
    
    
    //source[][] 代表一个表单，集合中保存每个单元格内的内容
    //具体操作：
    //1.找到包含该单词的表
    //2.定位到单元格，添加单词
    private void fillForm(String word,float x,float y){
    	// Tables are tried in order and the word goes only into the first whose range holds both
    	// coordinates; a word outside every table is dropped. The cell index is one less than the
    	// first boundary greater than the coordinate: boundaries [100,108,120] and y 110 give row
    	// 1. A value equal to the last boundary passes the range test but finds no greater
    	// boundary, so it is not placed in that table.
    	int fcnt=forms.size();
    	
    	//定位到表
    	for(int i=0;i<fcnt;i++){
    		//首先定位表的行列
    		boolean xflag=false;//若让X不在范围，不填入表中
    		boolean yflag=false;//若Y不在范围，不填入表中
    		int xpos=0;
    		int ypos=0;
    		ArrayList<Float> temy=Ypos.get(i);
    		if(temy==null||temy.size()==0||y<temy.get(0)||y>temy.get(temy.size()-1)){
    			yflag=false;
    		}else{
    			for(int yi=1;yi<temy.size();yi++){
        			if(y<temy.get(yi)){
        				ypos=yi-1;    				
        				yflag=true;
        				break;
        			}       				
        		}
    		}    		
    		ArrayList<Float> temx=Xpos.get(i);
    		if(temx==null||temx.size()==0||x<temx.get(0)||x>temx.get(temx.size()-1)){
    			xflag=false;
    		}else{
    			for(int xi=1;xi<temx.size();xi++){
        			if(x<temx.get(xi)){
        				xpos=xi-1;
        				xflag=true;
        				break;
        			}       				
        		} 
    		}    		
 
    		//定位到单元格，并填入数据
    		if(xflag&&yflag){
        		// The grid is not null here, because a match needs at least two boundaries on
        		// each axis.
        		TreeSet<WordPosInfo> cell=forms.get(i)[ypos][xpos];
        		WordPosInfo wp=new WordPosInfo(word,x,y);        		
        		cell.add(wp);
        		return ;
    		}
    	}
    	
    }
    
    /**
     * 定位表头坐标并找到该表头，跟内容
     * @param n 表头包含几行字
     */
    private void findFormTitle(int n){
    	int len=forms.size();
    	if(len==0) return ;
    	//第一步：得到表头的Y坐标
    	for(int i=0;i<len;i++){
    		if(forms.get(i)==null){
    			titlesIndex.add(null);
    			tailIndex.add(null);
    		}else{
    			ArrayList<Float> ys=Ypos.get(i);
        		float y=ys.get(0);
        		titlesIndex.add(y);
        		tailIndex.add(ys.get(ys.size()-1));
    		}  		
    	}
    	//第二步：找到原本的所有读回数据
    	Set<Entry<LinePosition,String>> reset=writeLine.entrySet();
    	Iterator<Entry<LinePosition, String>> resiter=reset.iterator();
    	for(int i=0;i<titlesIndex.size();i++){
    		if(titlesIndex.get(i)==null){
    			titles.add(null);
    		}else{
    			float y=titlesIndex.get(i);
    			setTitle(resiter,y,n);
    			// A fresh iterator makes each table's title search, and the tail check below,
    			// start from the first line.
    			resiter=reset.iterator();
    		}  		
    	}
    	
    	// Every table first gets false or null. Only the last non-null table below gets
    	// a real tail check, which replaces its false at the same index.
    	for(int i=0;i<tailIndex.size();i++){
    		if(tailIndex.get(i)==null){
    			tailflag.add(null);
    		}else{
    			tailflag.add(false);
    		}    		
    	}
    	
    	int index=tailIndex.size()-1; //找到最后一张表的索引
    	while(index>=0&&tailIndex.get(index)==null) index--;
    	if(index>=0){
    		float y=tailIndex.get(index);
    		// Counts up to n lines whose flipped y is greater than the last table's bottom
    		// boundary; the flag is true when at most two such lines exist. Example with n 7: two
    		// lines give true, three give false.
    		int linecnt=0;
    		while(resiter.hasNext()){
    			Entry<LinePosition, String> tem=resiter.next();
        		float temy=pageHeight-tem.getKey().getPosition()[1];
        		// This compares the line y after the same pageHeight flip that setTitle applies.
        		if(temy>y&&linecnt<n){
        			linecnt++;
        		}else if(linecnt>=n){
        			break;
        		}   		
        	}
    		if(linecnt<=2){
    			tailflag.set(index,true);
    		}else{
    			tailflag.set(index,false);
    		}  		
    	}
    	
    }
    
    /***
     * 用于设置每张表的标题，取最接近的n行
     * @param n
     */
    private void setTitle(Iterator<Entry<LinePosition,String>> iter,float y,int n){
    	// Keeps, in writeLine order, the last n non-blank lines whose flipped y is less than the
    	// table's top y, with ASCII spaces removed, joined without separator. Example with n 2 and
    	// lines A, B, C: the title is BC. With no such line it is the empty string, not null.
    	ArrayList<String> title=new ArrayList<String>();	
    	float temy=0;
    	while(iter.hasNext()){
    		Entry<LinePosition, String> tem=iter.next();
    		temy=pageHeight-tem.getKey().getPosition()[1];//换算后的y轴方向
    		if(temy<y&&title.size()<n){//小于当前y值
    			String subtitle=tem.getValue().replace(" ", "");
    			if(subtitle.equals("")){//去掉空行
    				continue;
    			}
    			title.add(subtitle);
    		}else if(temy<y&&title.size()>=n){//已满n行，只保留最后的n行
    			String subtitle=tem.getValue().replace(" ", "");
    			if(subtitle.equals("")){//去掉空行
    				continue;
    			}
    			title.remove(0);
    			title.add(subtitle);
    		}   		   		
    	}
    	String res="";
    	for(int i=0;i<title.size();i++){
    		res+=title.get(i);
    	}
    	titles.add(res);  	
    }
    
    
    //将各文字填入表格，并查找表头
    public void processWord(){
    	// initForms reads Xpos and Ypos, so sortAll must have run first. Each call appends to
    	// forms, titles and tailflag, so indices stay aligned only after one call per instance.
    	initForms();

    	Set<Entry<String, TreeMap<Float, TreeSet<Float>>>> set=characterListMapping.entrySet();
    	Iterator<Entry<String, TreeMap<Float, TreeSet<Float>>>> its=set.iterator();
    	
    	
    	while(its.hasNext()){
    		Entry<String, TreeMap<Float, TreeSet<Float>>> entry=its.next();
    		
    		String word=entry.getKey();
    		//判空字符串
    		if(("".equals(word))||(" ".equals(word))||(word==null)) continue;
    		
    		TreeMap<Float, TreeSet<Float>> posmap=entry.getValue();
    		Set<Entry<Float, TreeSet<Float>>> posset=posmap.entrySet();
    		Iterator<Entry<Float, TreeSet<Float>>> posits=posset.iterator();
    		while(posits.hasNext()){
    			Entry<Float, TreeSet<Float>> posentry=posits.next();
    			float x=posentry.getKey();
    			TreeSet<Float> ys=posentry.getValue();
    			Iterator<Float> posity=ys.iterator();
    			while (posity.hasNext()) {
    				float y=posity.next();
    				fillForm(word, x, y);
    			}		
    		}  		
    	}
    	findFormTitle(7);   	
    }
	
	public void displayTable(int fcnt){  	
		if(forms==null||forms.size()==0){
			System.out.println("无表格！！");
			return ;
		}
		// fcnt must be a valid table index; tem[0] exists because a non-null grid has at least one
		// row.
		TreeSet<WordPosInfo>[][] tem=forms.get(fcnt);
		if(tem==null){
			System.out.println("该表为空");
			return ;
		}
    	int m=tem.length;
    	int n=tem[0].length;
    	
    	for(int i=0;i<m;i++){
    		for(int j=0;j<n;j++){
    			Iterator<WordPosInfo> its=tem[i][j].iterator();
    			while(its.hasNext()){
    				System.out.print(its.next().getWord());
    			}
    			System.out.print("   |   ");
    		}
    		System.out.println();
    	}
    }
	
	/**
	 * 显示X和Y的位置
	 */
	public void displayXY(){
		System.out.println("X:   ");
		for(int i=0;i<Xpos.size();i++){
			System.out.print(Xpos.get(i)+" ");
		}
		System.out.println("Y:   ");
		for(int i=0;i<Ypos.size();i++){
			System.out.print(Ypos.get(i)+" ");
		}
		
	}
	
	
	/**
	 * Counts null grids too, so it can exceed the size of the list LineToForms() returns.
	 */
	public int getTableCnt(){	
		return forms.size();
	}
    
	/**
	 * 生成 AnalyseForm表格
	 * @return
	 */
	public ArrayList<AnalyseForm> LineToForms(){
		// Returns null when there are no tables and skips null grids, so result positions differ
		// from table indices when any grid is null. Each cell's words are joined in CompareWord
		// order; titles and tailflag must already be filled by processWord.
		ArrayList<AnalyseForm> forms=new ArrayList<AnalyseForm>();
		if(this.forms==null||this.forms.size()==0){
			return null;
		}
		for(int fcnt=0;fcnt<this.forms.size();fcnt++){
			TreeSet<WordPosInfo>[][] tem=this.forms.get(fcnt);
			AnalyseForm form=new AnalyseForm();
			if(tem!=null){
				int m=tem.length;
		    	int n=tem[0].length;
		    	form.setColnum(n);
		    	form.setLinenum(m);
		    	String[][] content=new String[m][n];
		    	for(int i=0;i<m;i++){
		    		for(int j=0;j<n;j++){
		    			Iterator<WordPosInfo> its=tem[i][j].iterator();
		    			String cell="";
		    			while(its.hasNext()){
		    				cell+=its.next().getWord();
		    			}
		    			content[i][j]=cell;
		    		}
		    	}
		    	form.setContent(content);
		    	form.setTitle(titles.get(fcnt));
		    	form.setTailflag(tailflag.get(fcnt));
		    	form.setXpos(Xpos.get(fcnt));
		    	form.setYpos(Ypos.get(fcnt));
		    	
		    	forms.add(form);
			}			
		}
		
		return forms;		
	}
	
}
