#!/bin/bash
# Starts the jobs of part 002_com (letters by post). Run as root from the repo root after
# `mvn -B install -DskipTests`. `run.sh db` starts PostgreSQL and (re)creates the simplify_post database with
# its seed rows; `run.sh files` copies the settings and templates of src/main/resources/conf and the seed
# letter of TEMP_JOB 1 (src/main/resources/sql/1_letter.pdf) to the paths the code reads. Each job below does
# `files` first, then starts the stand-ins (stubs.web.PostHosts of stubs/002-web-server: the postal FTPS
# server on ftps.maileva.com:21, GreenMail on smtp.mailer.example:587 and smtp.nerim.net:587, the web
# stand-in on 127.0.0.1:18027) in the background, runs the job from the working folder /tmp/002/run, and
# stops them, which prints the mails they received. /etc/hosts lines point those host names at 127.0.0.1
# (smtp.nerim.net at 127.0.0.2, as both SMTP servers use port 587); they are added when missing.
# The jobs run the mains of the part, or its short example com.evsazo.example.Example for the library calls
# (send, billing, mail, pdf, jdbc), with the part's main classes and runtime libraries only.
# send, client and tray create the database only when it is missing. The windows use the display there is,
# else Xvfb (xvfb-run), where trayer is the system tray of the tray start.
#   002_com/run.sh db|files|send [JOB]|scan|invoice [CENTER]|textfiles|archive|encrypt|alert|ftpclient|billing|mail|pdf|jdbc|dateutil|builder|api|relaunch [JOB...]|client|tray [start]
set -e
M=$(cd "$(dirname "$0")" && pwd)
W=/tmp/002/run
mkdir -p "$W"
db() {
	service postgresql status >/dev/null || service postgresql start
	HBA=$(su postgres -c "psql -tAc 'SHOW hba_file'")
	if ! grep -q '^host simplify_post' "$HBA"; then
		sed -i '1i host simplify_post,postservice simplify_post,postgres 127.0.0.1/32 trust\nhost simplify_post,postservice simplify_post,postgres ::1/128 trust' "$HBA"
		service postgresql reload && sleep 1
	fi
	su postgres -c "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname = 'simplify_post'\"" | grep -q 1 || su postgres -c "createuser simplify_post"
	for d in simplify_post postservice; do
		su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname = '$d'\"" | grep -q 1 || su postgres -c "createdb -O simplify_post $d"
	done
	[ "$1" = keep ] && psql -h localhost -U simplify_post -d simplify_post -tAc "SELECT to_regclass('job')" | grep -q job && return
	PGOPTIONS=--client-min-messages=warning psql -q -v ON_ERROR_STOP=1 -h localhost -U simplify_post -d simplify_post < "$M/src/main/resources/sql/simplify_post.sql"
}
sql() { psql -h localhost -U simplify_post -d simplify_post -v bill=1 -v job=1 "$@"; }   # SQL from stdin
INVOICE='SELECT id_invoice, nb_job, invoice_ht, invoice_vat, invoice_postage, invoice_total FROM invoice'

[ "$1" = db ] && { db; exit 0; }
grep -q ' ftps.maileva.com$' /etc/hosts || echo '127.0.0.1 ftps.maileva.com' >> /etc/hosts
grep -q ' smtp.mailer.example$' /etc/hosts || echo '127.0.0.1 smtp.mailer.example' >> /etc/hosts
grep -q ' smtp.nerim.net$' /etc/hosts || echo '127.0.0.2 smtp.nerim.net' >> /etc/hosts
C=$M/src/main/resources/conf
T=/usr/local/tomcat/webapps-portal.example/simplify_post/WEB-INF
A=/usr/local/tomcat/webapps-www.postservice.example/postservice/WEB-INF/template
mkdir -p $T/conf $T/template $A /home/admin/logs /home/admin/temp /home/admin/bin /home/admin/store/demo_user
cp "$C/maileva_parms.ini" "$C/connectionbroker.ini" $T/conf/
cp "$C/contrat.pdf" $T/template/
cp "$C/AlertEmail.html" $A/
# MailevaFtpSenderEngine reads connectionbroker.ini at a Windows path: a file name in the working folder here
cp "$C/connectionbroker.ini" "$W/C:\\Tomcat 5.0\\webapps\\simplify_post\\WEB-INF\\conf\\connectionbroker.ini"
[ -f /home/admin/store/demo_user/1_letter.pdf ] || cp "$M/src/main/resources/sql/1_letter.pdf" /home/admin/store/demo_user/
[ -f /home/admin/example.doc ] || echo "example document for SelroToFtpClient" > /home/admin/example.doc
[ "$1" = files ] && exit 0
S=$(dirname "$M")/stubs/002-web-server
[ -s "$W/main-cp.txt" ] || mvn -q -f "$M/pom.xml" dependency:build-classpath -DincludeScope=runtime -Dmdep.outputFile="$W/main-cp.txt"
[ -s "$W/hosts-cp.txt" ] || mvn -q -f "$S/pom.xml" dependency:build-classpath -DincludeScope=runtime -Dmdep.outputFile="$W/hosts-cp.txt"
CP="$M/target/classes:$(cat "$W/main-cp.txt")"
H=
hosts() {   # starts the stand-ins (all, or those named) and waits for the last one named
	(cd "$W" && exec java -cp "$CP:$S/target/classes:$(cat "$W/hosts-cp.txt")" stubs.web.PostHosts "$@") & H=$!
	case "${@: -1}" in smtp-secondary) P=127.0.0.2/587 ;; *) P=127.0.0.1/18027 ;; esac
	for i in $(seq 1 100); do (exec 3<>/dev/tcp/$P) 2>/dev/null && break; sleep 0.2; done
}
stop() { [ -z "$H" ] || { kill $H; wait $H || true; H=; }; }
trap stop EXIT
run() { (cd "$W" && java -cp "$CP" "$@"); }
X=; [ -n "$DISPLAY" ] || X="xvfb-run -a"
case "$1" in
send) db keep; hosts
	run com.evsazo.example.Example send "${2:-1}"   # job 1: TEMP_JOB row 1 and /home/admin/store/demo_user/1_letter.pdf
	echo "Provider home: $(ls /tmp/002/postal/home | tr '\n' ' ')reports: $(ls /tmp/002/postal/home/retour_* | tr '\n' ' ')" ;;
scan) hosts; run com.evsazo.maileva.MailevaReportScanner || true ;;   # ends with System.exit(0 or 1)
invoice) hosts; run com.evsazo.database.util.InvoiceUtil "${2:-1}" ;;
textfiles) hosts; run com.evsazo.maileva.CreateTextFiles ;;
archive) hosts; run com.evsazo.selroto.Archiver ;;
encrypt) hosts; run com.evsazo.database.EncryptEvsaZo
	echo 'SELECT * FROM partner_encrypt' | sql ;;
alert) rm -f /home/admin/bin/ReportScanner.lock; hosts; run com.evsazo.maileva.ReportScannerFailureAlert ;;
ftpclient) rm -f /tmp/002/postal/home/example_renamed.doc; hosts; run com.evsazo.maileva.SelroToFtpClient ;;
billing) db; hosts    # bills TEMP_JOB 1 with the credit near its end (the low-credit alert mail), then refunds it
	echo "UPDATE bill SET bill_credit_left = :'credit' WHERE id_bill = :bill; INSERT INTO job SELECT * FROM temp_job WHERE id_job = :job" | sql -v credit=5
	run com.evsazo.example.Example billing
	echo 'SELECT bill_credit_left FROM bill WHERE id_bill = :bill' | sql
	echo "$INVOICE" | sql
	run com.evsazo.example.Example refund 1
	echo "$INVOICE" | sql ;;
mail) hosts; run com.evsazo.example.Example mail "sent with the primary server up"; stop
	hosts smtp-secondary; run com.evsazo.example.Example mail "sent with the primary server down" ;;
pdf) hosts; run com.evsazo.example.Example pdf
	run com.evsazo.commons.util.test.PdfSplitterTest
	run com.evsazo.commons.util.test.PdfMergerTest
	D="$W/C:\\Users\\John Smith\\Desktop\\"
	mkdir -p "${D}pdf-samples" && cp "${D}contrat-AZ\\bureau-rh_0000011794_0001.pdf" "${D}pdf-samples/letter.pdf"
	run com.evsazo.commons.util.test.PdfTextExtractorTest ;;
jdbc) hosts; run com.evsazo.example.Example jdbc ;;
dateutil) hosts; run com.evsazo.commons.util.DateUtil ;;
builder) hosts; run com.evsazo.maileva.MailevaControlFilesBuilder ;;
api) hosts; run service.simplify.api.util.ApiUtil ;;
relaunch) hosts   # re-queues the jobs named (default 1); asks the password of operator in a dialog: operator_password
	J="${*:2}"; echo ${J:-1} | tr ' ' '\n' > "$W/c:\\temp\\JobsToRelaunch.txt"
	(cd "$W" && $X java -cp "$CP" com.evsazo.maileva.RelaunchJobs) ;;
client|tray) db keep; hosts   # tray [start]: PostUploaderTray, on Xvfb after trayer
	CARD=; [ -f "$HOME/.evsazo/cps_card.p12" ] && CARD=-Dcps.card=$HOME/.evsazo/cps_card.p12
	C=PostUploaderMain; T=; [ "$1" = client ] || { C="PostUploaderTray ${2:-}"; [ -z "$X" ] || T='trayer & sleep 2;'; }
	(cd "$W" && $X sh -c "$T"' exec "$@"' - java -Devsazo.url.host=http://127.0.0.1:18027 $CARD -cp "$CP" com.evsazo.client.$C) || true ;;
*) echo "usage: $0 db|files|send [JOB]|scan|invoice [CENTER]|textfiles|archive|encrypt|alert|ftpclient|billing|mail|pdf|jdbc|dateutil|builder|api|relaunch [JOB...]|client|tray [start]"; exit 1 ;;
esac
