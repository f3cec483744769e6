#!/bin/sh
# Starts GreenMail, a test mail server from Maven Central (com.icegreen:greenmail-standalone),
# for hand runs of EmailListener; not part of the toolkit.
#   SMTP 127.0.0.1:3025, login robot / secret (mailFrom robot@example.com)
#   IMAP 127.0.0.1:3143, each recipient's mailbox opens with its address as login and password
# Stop it with Ctrl+C.
set -e
VERSION=2.1.13
JAR="$HOME/.m2/repository/com/icegreen/greenmail-standalone/$VERSION/greenmail-standalone-$VERSION.jar"
[ -f "$JAR" ] || mvn -q dependency:get -Dartifact=com.icegreen:greenmail-standalone:$VERSION
exec java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.imap -Dgreenmail.hostname=127.0.0.1 \
    -Dgreenmail.users=robot:secret@example.com -jar "$JAR"
