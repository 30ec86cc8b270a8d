#!/bin/bash
# Starts the jobs of part 002_com (letters by post, server side). Run as root from the repo root after
# `mvn -B install -DskipTests` (or the stubs' and 002_com's install). `run.sh db` starts PostgreSQL and
# (re)creates the simplify_post database with its seed rows; `run.sh files` puts the settings, templates
# and the seed letter at the paths the code reads. Each job below does both first.
#   002_com/run.sh db|files|send [JOB]|scan|invoice [CENTER]|textfiles|archive|encrypt|alert|ftpclient|billing|mail|pdf|jdbc|dateutil|builder|api|client
# `client` starts the Swing client under Xvfb (PostUploaderMain: Xvfb has no system tray) against the web stand-in
# stubs/002-web-server on 127.0.0.1:18027, started with the other stand-ins by com.evsazo.client.ClientHosts.
# The postal provider is the FTPS stand-in stubs/002-postal-ftps (127.0.0.1:18020, home /tmp/002/postal);
# the primary and secondary SMTP servers are GreenMail on 127.0.0.1:18023 and 18024. The stand-ins run
# inside the job's JVM (com.evsazo.maileva.LocalHosts, from the test classes), which points the
# code's host fields (MailevaParms.FTP_HOST/FTP_PORT, SmtpParms) at them and prints the mails received.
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
	PGOPTIONS=--client-min-messages=warning psql -q -v ON_ERROR_STOP=1 -h localhost -U simplify_post -d simplify_post < "$M/src/main/resources/sql/simplify_post.sql"
}
[ "$1" = db ] && { db; exit 0; }
[ -s "$W/cp.txt" ] || mvn -q -f "$M/pom.xml" dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile="$W/cp.txt"
CP="$M/target/classes:$M/target/test-classes:$(cat "$W/cp.txt")"
run() { (cd "$W" && java -cp "$CP" com.evsazo.maileva.LocalHosts "$@"); }
run files
case "$1" in
files) ;;
send) db; run send "${2:-1}" ;;                  # job 1: TEMP_JOB row 1 and /home/admin/store/demo_user/1_letter.pdf
scan) run main com.evsazo.maileva.MailevaReportScanner || true ;;   # ends with System.exit(0 or 1)
invoice) run main com.evsazo.database.util.InvoiceUtil "${2:-1}" ;;
textfiles) run main com.evsazo.maileva.CreateTextFiles ;;
archive) run main com.evsazo.selroto.Archiver ;;
encrypt) run main com.evsazo.database.EncryptEvsaZo
	su postgres -c "psql -d simplify_post -c 'SELECT * FROM partner_encrypt'" ;;
alert) rm -f /home/admin/bin/ReportScanner.lock; run main com.evsazo.maileva.ReportScannerFailureAlert ;;
ftpclient) run main com.evsazo.maileva.SelroToFtpClient ;;
billing) db; run billing ;;                       # bills TEMP_JOB 1 down to the low-credit alert mail
mail) run mail ;;
pdf) run pdf ;;
jdbc) run jdbc ;;
dateutil) run main com.evsazo.commons.util.DateUtil ;;
builder) run main com.evsazo.maileva.MailevaControlFilesBuilder ;;
api) run main service.simplify.api.util.ApiUtil ;;
client) db
	(cd "$W" && exec java -cp "$CP" com.evsazo.client.ClientHosts) & H=$!
	sleep 5
	CARD=; [ -f "$HOME/.evsazo/cps_card.p12" ] && CARD=-Dcps.card=$HOME/.evsazo/cps_card.p12
	(cd "$W" && xvfb-run -a java -Devsazo.url.host=http://127.0.0.1:18027 $CARD -cp "$CP" com.evsazo.client.PostUploaderMain) || true
	kill $H ;;
*) echo "usage: $0 db|files|send [JOB]|scan|invoice [CENTER]|textfiles|archive|encrypt|alert|ftpclient|billing|mail|pdf|jdbc|dateutil|builder|api|client"; exit 1 ;;
esac
