#!/bin/bash
# Starts part 011_dralarel, the ledger (dralarel.geld.IKgeldStart), with the stand-ins of stubs/011-hosts: the web
# sync and licence server, the Dropbox API and the ECB's rates on 127.0.0.1:18110-18111, reached through the proxy on
# 18112 that the JVM settings below name, and the browser stand-in, which writes each address that the program opens
# to $BROWSER_RECORD (default /tmp/011/browser.txt). Run from anywhere after `mvn -B install -DskipTests`.
# The data folder is $IKPDIR (default /tmp/011/data); the argument `debug` starts in debug mode. Without a display
# the program runs under Xvfb.
set -e
R=$(cd "$(dirname "$0")/.." && pwd)
W=/tmp/011
export IKPDIR=${IKPDIR:-$W/data} BROWSER_RECORD=${BROWSER_RECORD:-$W/browser.txt}
mkdir -p "$IKPDIR"
[ -s "$W/cp.txt" ] || mvn -q -f "$R/011_dralarel/pom.xml" dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile="$W/cp.txt"
java -cp "$R/stubs/011-hosts/target/classes:$R/stubs/011-hosts/target/lib/*" stubs.dralarel.Hosts "$W/hosts" &
trap "kill $!" EXIT
B=$R/stubs/011-hosts/browser
# The Xvfb screen holds the main window, 1500x1000 at 100,100.
X=(); [ -n "$DISPLAY" ] || X=(xvfb-run -a -s "-screen 0 1600x1100x24")
PATH=$B:$PATH XDG_DATA_HOME=$B XDG_CONFIG_HOME=$B dbus-run-session -- "${X[@]}" java \
	-Ddralarel.sync.url=http://127.0.0.1:18110/scripts -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=18112 \
	-Djavax.net.ssl.trustStore="$R/stubs/011-hosts/src/main/resources/hosts.p12" -Djavax.net.ssl.trustStorePassword=changeit \
	-cp "$R/011_dralarel/target/classes:$(cat "$W/cp.txt")" dralarel.geld.IKgeldStart "$@"
