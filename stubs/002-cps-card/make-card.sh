#!/bin/bash
# Stand-in for the CPS smart card of part 002_com (a device that can't be had here): makes a
# "card", a PKCS#12 key store holding an RSA key and its self-signed certificate, made here with
# the JDK's keytool. The client (CpsFileSigner) reads it as the card in the reader when started
# with -Dcps.card=FILE, and the card code is the store's password.
#   make-card.sh [FILE] [CODE]   (default: ~/.evsazo/cps_card.p12, code 123456; a key store password has at least 6 characters)
set -e
CARD=${1:-$HOME/.evsazo/cps_card.p12}
CODE=${2:-123456}
mkdir -p "$(dirname "$CARD")"
rm -f "$CARD"
keytool -genkeypair -alias cps -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=Dr Jean Dupont, OU=CPS, O=Stand-in" \
  -storetype PKCS12 -keystore "$CARD" -storepass "$CODE" -keypass "$CODE" >/dev/null
echo "$CARD"
