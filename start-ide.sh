#!/bin/bash
# Starts the Eclipse IDE with this plug-in installed, and the stand-in bot from stubs/ unless something
# answers on the port that preferences.ini names. Extra arguments go to Eclipse (-pluginCustomization ...).
cd "$(dirname "$0")"
# The build's test run assembles the IDE from the pinned bundles and the built plug-in jar.
[ -f target/work/configuration/config.ini ] || ./mvnw -B -q verify || exit 1
mkdir -p target/ide
grep -v '^osgi.dev=' target/work/configuration/config.ini > target/ide/config.ini
port=$(sed -n 's#^INSTANCE_URL=.*:\([0-9]*\)/.*#\1#p' preferences.ini)
if ! (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; then
    python3 -m http.server "$port" -b 127.0.0.1 -d stubs >/dev/null 2>&1 &
    bot=$!
fi
java -jar ~/.m2/repository/org/eclipse/platform/org.eclipse.equinox.launcher/1.6.900/org.eclipse.equinox.launcher-1.6.900.jar \
    -configuration target/ide -data target/workspace -application org.eclipse.ui.ide.workbench -clean -consoleLog -nosplash "$@"
[ -z "$bot" ] || kill $bot
