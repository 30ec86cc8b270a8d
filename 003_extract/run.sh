#!/bin/bash
# Starts one job of part 003 (statements from report PDFs). Run as root from the repo root after
# `mvn -B install -DskipTests`; the code reads its keyword lists under /root/json/dic and writes
# JSON to /root/json/json, and the mains open fixed file names, made here in /tmp/003/run.
#   003_extract/run.sh main|tables|json|html|locate|pages|dao [PDF|plain|long]
# Without PDF a sample report with the three statements is made; "plain" makes one without them,
# "long" one whose column rules are each one stroke over the table's height.
set -e
M=$(cd "$(dirname "$0")" && pwd)
JOB=$1
PDF=$2
W=/tmp/003/run
rm -rf "$W/pdfs" && mkdir -p "$W/pdfs" /root/json/json /root/json/log
cp -r "$M/src/main/resources/json/dic" /root/json/
[ -s "$W/cp.txt" ] || mvn -q -f "$M/pom.xml" dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile="$W/cp.txt"
CP="$M/target/classes:$M/target/test-classes:$(cat "$W/cp.txt")"
run() { (cd "$W" && java -cp "$CP" "$@"); }
# pdf TARGET [PAGES]: the given PDF, or a sample with PAGES text pages before the statements
pdf() {
	if [ -n "$PDF" ] && [ "$PDF" != plain ] && [ "$PDF" != long ]; then cp "$PDF" "$1"
	else run bupt.extract.example.SamplePdf "${PDF:-statements}" "$1" "${2:-0}"; fi
}
db() {
	service mariadb status >/dev/null || service mariadb start
	grep -q ' db.example$' /etc/hosts || echo '127.0.0.1 db.example' >> /etc/hosts
	mysql -e "ALTER USER 'root'@'localhost' IDENTIFIED VIA unix_socket OR mysql_native_password USING PASSWORD('<db-password>')"
	mysql < "$M/src/main/resources/CFDC_SZ.sql"
}
case "$JOB" in
main) # MainProcess.main opens f:\600033_2015_1.PDF
	pdf "$W/f:\\600033_2015_1.PDF"
	run bupt.extract.example.MainProcess ;;
tables|html)
	pdf "$W/report.pdf"
	run bupt.extract.example.Example "$JOB" "$W/report.pdf" ;;
json)
	pdf "$W/report.pdf"
	rm -f /root/json/json/600033_2015_1
	run bupt.extract.example.Example json "$W/report.pdf" 600033_2015_1 ;;
locate) # LocateForm.main opens D:\pdf_test\process\shenzhen\test1\600118_2012_z.pdf; testDir writes F:\html\*.html
	pdf "$W/D:\\pdf_test\\process\\shenzhen\\test1\\600118_2012_z.pdf"
	run bupt.extract.analysis.util.LocateForm
	pdf "$W/pdfs/report.pdf"
	run bupt.extract.example.Example locate "$W/pdfs/report.pdf" 合并现金流量表
	run bupt.extract.example.Example dir "$W/pdfs"
	ls "$W" | grep html ;;
pages) # ExtractTextByPage.main prints the tables of page 63 of D:\pdf_test\process\shenzhen\test\63646582.PDF
	pdf "$W/D:\\pdf_test\\process\\shenzhen\\test\\63646582.PDF" 61
	run bupt.extract.example.ExtractTextByPage
	run bupt.extract.example.Example pages "$W/D:\\pdf_test\\process\\shenzhen\\test\\63646582.PDF" 63 ;;
dao)
	db
	pdf "$W/report.pdf"
	rm -f /root/json/json/600033_2013_1 /root/json/json/600033_2013_z
	mysql CFDC_SZ -e "DELETE FROM bulletin_table WHERE bulletin_id IN ('600033_2013_1','600033_2013_z');
		DELETE FROM temp_table_info WHERE bulletin_id='600033_2013_1'; DELETE FROM analysis_error WHERE bulletin_id='600033_2013_1';
		DELETE FROM modify_table_info WHERE bulletin_id='600033_2013_z';
		INSERT INTO bulletin_table(bulletin_id,bulletin_name,bulletin_type,bulletin_year,path,account_date,analysis_status)
		VALUES ('600033_2013_1','示例股份','一季度报表','2013','$W/report.pdf','2013-03-31',0),
		('600033_2013_z','示例股份','半年度报表','2013','$W/report.pdf','2013-06-30',1);
		INSERT INTO modify_table_info(bulletin_id,table_type,pd_page,content,json_status) VALUES
		('600033_2013_z',0,4,'{\"内容\":[{\"表格列顺序\":[\"项目\",\"本期金额\"]},{\"项目\":\"现金及现金等价物净增加额\",\"本期金额\":\"200,000.00\"}]}',0),
		('600033_2013_z',1,2,'{\"内容\":[{\"表格列顺序\":[\"项目\",\"期末余额\"]},{\"项目\":\"资产总计\",\"期末余额\":\"2,500,000.00\"}]}',0),
		('600033_2013_z',2,3,'{\"内容\":[{\"表格列顺序\":[\"项目\",\"本期金额\"]},{\"项目\":\"净利润\",\"本期金额\":\"250,000.00\"}]}',0);"
	run bupt.extract.analysis.dao.BulletinInfoDao
	run bupt.extract.example.Example dao
	run bupt.extract.analysis.dao.ModifyTableInfoDAO
	# ModifyTableInfoDAO marked the bulletin packaged; unmark it, so that ModifyInfoDAO packages it again
	mysql CFDC_SZ -e "UPDATE modify_table_info SET json_status=0 WHERE bulletin_id='600033_2013_z'"
	run bupt.extract.analysis.dao.ModifyInfoDAO
	run bupt.extract.analysis.dao.DetailErrorInfoDAO
	cat /root/json/json/600033_2013_z; echo
	mysql CFDC_SZ -e "SELECT bulletin_id,analysis_time,analysis_status FROM bulletin_table; SELECT * FROM analysis_error;
		SELECT * FROM analysis_log; SELECT bulletin_id,table_type,json_status FROM modify_table_info;" ;;
*)
	echo "usage: $0 main|tables|json|html|locate|pages|dao [PDF|plain|long]"; exit 2 ;;
esac
