/*
 * Builds JSON objects for extracted financial tables and writes them to disk. BuildJson and
 * DataToJson read an AnalysedForm's cell grid and choose a header row. They produce an array whose
 * first element records the column order and whose later elements map each header cell to that
 * row's value. BuildJson adds currency, unit and date under the target name, while DataToJson
 * returns only the content part. ConToFullTable and ModifyToJson map a numeric table type to a
 * name and rebuild that wrapper with fixed currency and unit, and ModifyToJson joins three tables
 * through ThreeTableJson.
 */
package bupt.extract.analysis.util;

import bupt.extract.analysis.dao.ModifyInfo;
import bupt.extract.analysis.entity.AnalyseForm;
import bupt.extract.analysis.entity.AnalysedForm;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;

import weibo4j.org.json.JSONArray;
import weibo4j.org.json.JSONException;
import weibo4j.org.json.JSONObject;
import weibo4j.org.json.JSONTokener;

public class toJson {

	/**
	 * Example, a non-complex table with linenum 3, colnum 2 and rows ["",""], ["项目","金额"],
	 * ["a","1"]: the blank scan stops at startline 1, the column order is ["项目","金额"], and row 2
	 * becomes {"项目":"a","金额":"1"}. Every exception is printed and rethrown unchecked, so the
	 * method returns a filled object or throws, never null.
	 */
	public static JSONObject BuildJson(AnalysedForm form) {
		JSONObject jform=null;
		//定义两个JsonObject对象分别存放信息和内容
		try {
			jform = new JSONObject(); //放表头的object
			JSONObject jsubform=new JSONObject(); //放内容的object
			
			jsubform.put("币种", form.getCurrency()); //放入币币种
			jsubform.put("单位", form.getUnit());     //放入单位
			jsubform.put("公告日期", form.getDate()); //放入日期			
			
			
			//定义JsonArray存放内容
			JSONArray jcontentarray=new JSONArray();
			JSONObject jcontent=new JSONObject();//存放每一行的数据
			int colnum=form.getForm().getColnum();
			int linenum=form.getForm().getLinenum();
			AnalyseForm subform=form.getForm(); //表格本身的类
			String[][] content=subform.getContent();//用二位数组存放整个表的数据
			//前两行都是空的表示这张表比较复杂，只取第三行 :所以需要判断是不是复杂表格，若是只需要处理第三行数据
			JSONObject stringOrder=new JSONObject(); //存表格列顺序的内容
			JSONArray	contentOrder=new JSONArray();
			int startline=0; //记录从哪一行开始的数据
			
			// Complex tables take their header from getFirst_line, not from the grid, and the row
			// loop below starts at row 2, so rows 0 and 1 are skipped whatever they hold.
			if(subform.isComplexflag()){ //是复杂表格的话
				for(int i=0;i<colnum;i++){
					contentOrder.put(subform.getFirst_line()[i]);
				}
			} else{ //非复杂表格
				// Skips rows whose first cell is empty once full-width spaces are removed; the
				// first row with text becomes the header. If every row is blank, the index runs
				// past the array and the catch below rethrows the error.
				while(content[startline][0].replace("　", "").equals("")){//空白的(第一列的内容没有一点非空白字符)行取出,肯定不是表头
					startline++;
				}//找到了表头的那一行
				for(int i=0;i<colnum;i++){
					contentOrder.put(content[startline][i]);
				}
			}
			stringOrder.put("表格列顺序", contentOrder);//将列顺序的内容放进去了，放到jcontentarray中
			jcontentarray.put(stringOrder);
			if(subform.isComplexflag()){
				for(int i=2;i<linenum;i++){
					jcontent=new JSONObject();//每一行有一个jcontent
					for(int j=0;j<colnum;j++){
						// Cells are keyed by header text, so two columns with the same header
						// share one key and the later column's value replaces the earlier one in
						// that row.
						jcontent.put(subform.getFirst_line()[j], content[i][j]);						
					}
					jcontentarray.put(jcontent);
				}
			} else{
				// Data starts just below the header; blank rows skipped above it never reach the
				// output.
				for(int i=startline+1;i<linenum;i++){
					jcontent=new JSONObject();//每一行有一个jcontent
					for(int j=0;j<colnum;j++){
						jcontent.put(content[startline][j], content[i][j]);						
					}
					jcontentarray.put(jcontent);
				}
			}
			
			
			jsubform.put("内容", jcontentarray);//将内容部分(jcontentarray)放入内容(jsubform),键为 内容 
			jform.put(form.getTargetName(), jsubform); //将内容加入到总表中, 键为表的名字 表名 ，如：合并现金流量表
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return jform;
	}
	
	
	/**
	 * 生成单个表的Json对象
	 * @param form
	 * @return
	 * @throws JSONException
	 */
	public static JSONObject DataToJson(AnalysedForm form) throws JSONException{
				//定义JsonArray存放内容
				JSONArray jcontentarray=new JSONArray();
				// Same header choice and row mapping as BuildJson, but only the object holding the
				// content array is returned, with no currency, unit, date or name wrapper. Nothing
				// is caught here, so an all-blank first column ends the scan with an
				// ArrayIndexOutOfBoundsException thrown to the caller.
				JSONObject jsubform=new JSONObject();//放内容的object
				JSONObject jcontent=new JSONObject();//存放每一行的数据
				int colnum=form.getForm().getColnum();
				int linenum=form.getForm().getLinenum();
				AnalyseForm subform=form.getForm(); //表格本身的类
				String[][] content=subform.getContent();//用二位数组存放整个表的数据
				//前两行都是空的表示这张表比较复杂，只取第三行 :所以需要判断是不是复杂表格，若是只需要处理第三行数据
				JSONObject stringOrder=new JSONObject(); //存表格列顺序的内容
				JSONArray	contentOrder=new JSONArray();
				int startline=0; //记录从哪一行开始的数据
				
				if(subform.isComplexflag()){ //是复杂表格的话
					for(int i=0;i<colnum;i++){
						contentOrder.put(subform.getFirst_line()[i]);
					}
				} else{ //非复杂表格
					while(content[startline][0].replace("　", "").equals("")){//空白的(第一列的内容没有一点非空白字符)行取出,肯定不是表头
						startline++;
					}//找到了表头的那一行
					for(int i=0;i<colnum;i++){
						contentOrder.put(content[startline][i]);
					}
				}
				stringOrder.put("表格列顺序", contentOrder);//将列顺序的内容放进去了，放到jcontentarray中
				jcontentarray.put(stringOrder);
				if(subform.isComplexflag()){
					for(int i=2;i<linenum;i++){
						jcontent=new JSONObject();//每一行有一个jcontent
						for(int j=0;j<colnum;j++){
							jcontent.put(subform.getFirst_line()[j], content[i][j]);						
						}
						jcontentarray.put(jcontent);
					}
				} else{
					for(int i=startline+1;i<linenum;i++){
						jcontent=new JSONObject();//每一行有一个jcontent
						for(int j=0;j<colnum;j++){
							jcontent.put(content[startline][j], content[i][j]);						
						}
						jcontentarray.put(jcontent);
					}
				}		
				
				jsubform.put("内容", jcontentarray);//将内容部分(jcontentarray)放入内容(jsubform),键为 内容 
				return jsubform;
	}
	
	/**
	 * 生成一个公开信息的三表json对象
	 * @param company
	 * @param season
	 * @param year
	 * @param s1
	 * @param s2
	 * @param s3
	 * @return
	 * @throws JSONException 
	 */
	public static  JSONObject ThreeTableJson(String company,String season ,String year,String s1 , String s2, String s3) throws JSONException{
		// Each of s1, s2 and s3 must parse as a JSON object or a JSONException is thrown; they
		// enter the array in argument order.
		JSONObject obj = new JSONObject();
		
		JSONObject con1=new JSONObject(new JSONTokener(s1));
		JSONObject con2=new JSONObject(new JSONTokener(s2));
		JSONObject con3=new JSONObject(new JSONTokener(s3));

		JSONArray array=new JSONArray();
		array.put(con1);
		array.put(con2);
		array.put(con3);
		
		obj.put("公司名称", company);
		obj.put("报表季度", season);
		obj.put("报表年份", year);
		obj.put("报表内容", array);
		
		return obj;
	}
	
	/**
	 * The file name is file_id appended to a fixed directory with no separator added, and
	 * FileWriter replaces any existing file of that name; the JSON goes out as one line.
	 */
	public static void WriteJsonFile(JSONObject json , String file_id) throws Exception{
		//输出json文件
		PrintWriter writer = new PrintWriter(new BufferedWriter( 
				new FileWriter( "/root/json/json/"+file_id )));
		writer.println(json.toString());
		writer.flush();
		writer.close();
	}
	
	/**
	 * 将字符串转成json对象
	 * @param content
	 * @return
	 */
	public static JSONObject JsonToken(String content){
		// Parse failures are printed and swallowed, so malformed input yields null instead of an
		// exception and callers must check for null.
		JSONObject obj = null;
		try {
			obj = new JSONObject(new JSONTokener(content)); //将字符转为json对象
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	/**
	 * 将表内容拼装成带表名的完整表json
	 * @param content
	 * @param table_type
	 * @param time
	 * @return
	 * @throws JSONException 
	 */
	public static JSONObject ConToFullTable(JSONObject content , int table_type , Date time) throws JSONException{
		JSONObject jform = new JSONObject();
		String table_name="";
		// Types 0, 1, 2, 4 and 5 have their own names; every other value, including 3 and
		// negatives, falls to the last name. Example: table_type 4 selects 现金流量表.
		if(table_type == 0)
			table_name="合并现金流量表";
		else if(table_type == 1)
			table_name="合并资产负债表";
		else if(table_type == 2)
			table_name="合并利润表";
		else if(table_type == 4)
			table_name="现金流量表";
		else if(table_type == 5)
			table_name="资产负债表";
		else
			table_name="利润表";
		
		JSONObject jsubform=new JSONObject();
		jsubform.put("币种", "人民币");
		jsubform.put("单位", "元");
		jsubform.put("公告日期", time);
		// content must hold a 内容 key, as DataToJson produces, or get throws JSONException; the
		// date is stored as the Date object itself.
		jsubform.put("内容", content.get("内容"));
		
		jform.put(table_name, jsubform);
		
		return jform;
	}

	public static JSONObject ModifyToJson(ArrayList<ModifyInfo> infos) throws Exception{
			// Exactly three entries are required; null or any other count returns null. Company,
			// season and year come from the first entry alone.
			if(infos==null || infos.size()!=3) 
				return null;
			
			String company=infos.get(0).getCompany();
			String season=infos.get(0).getSeason();
			String year=infos.get(0).getYear();
			
			String[] content=new String[3];
			for(int i=0 ; i<3 ; i++){
				ModifyInfo info=infos.get(i);
				// Entries with a null time hold only the content part and are wrapped into a full
				// table dated with the first entry's sectime; entries with a time pass through as
				// their stored string.
				if(info.getTime()==null){ //没有时间的表，需要将其拼装成完整表的格式
					//定义JsonObject对象分别存放信息和内容
					JSONObject obj =new JSONObject(new JSONTokener(info.getData())); //先将内容转成json对象
					
					JSONObject jform=new JSONObject(); //放表头的object
					JSONObject jsubform=new JSONObject(); //放内容的object				
					jsubform.put("币种", "人民币"); //放入币币种
					jsubform.put("单位", "元");     //放入单位
					jsubform.put("公告日期", infos.get(0).getSectime()); //放入日期
					jsubform.put("内容", obj.get("内容")); //放入内容
					
					String table_name="";
					// Same type-to-name mapping as ConToFullTable.
					if(info.getTable_type() == 0)
						table_name="合并现金流量表";
					else if(info.getTable_type() == 1)
						table_name="合并资产负债表";
					else if(info.getTable_type() == 2)
						table_name="合并利润表";
					else if(info.getTable_type() == 4)
						table_name="现金流量表";
					else if(info.getTable_type() == 5)
						table_name="资产负债表";
					else
						table_name="利润表";
					
					jform.put(table_name, jsubform);
					
					content[i]=jform.toString();
				}else{
					content[i]=info.getData();
				}		
			}
			// The order of infos fixes the order of the three tables in the array.
			return ThreeTableJson(company,season,year,content[0], content[1], content[2]);
	}
	}
