#!/bin/sh
# Runs Maven 3.9 (Tycho 4 needs it), fetched once from Maven Central by the machine's own mvn.
here=$(cd "$(dirname "$0")" && pwd)
mvn39=$here/.maven/apache-maven-3.9.9/bin/mvn
if [ ! -x "$mvn39" ]; then
    mkdir -p "$here/.maven" && (cd "$here/.maven" && mvn -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:unpack \
        -Dartifact=org.apache.maven:apache-maven:3.9.9:tar.gz:bin -DoutputDirectory=.) || exit 1
fi
exec "$mvn39" -f "$here" "$@"
