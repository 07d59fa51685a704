#!/usr/bin/env bash
# Starts the app under Robolectric outside the test suite and writes a PNG of its screen.
# Usage: tools/preview.sh [OUT.png] [activity-class] [seconds]
#   OUT.png         where the picture goes (default target/preview/<Activity>.png)
#   activity-class  an activity of the manifest (default: the launcher activity, MainActivity)
#   seconds         how long the main looper runs before the picture (default 3)
# Needs one build first: mvn -B test-compile
set -euo pipefail
cd "$(dirname "$0")/.."
[ -f target/test-classpath.txt ] || mvn -B -q test-compile
exec java -Xmx2g --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Dmaven.repo.local="${MAVEN_REPO:-$HOME/.m2/repository}" \
  -Dpreview.out="${1:-}" -Dpreview.activity="${2:-}" -Dpreview.seconds="${3:-3}" \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
  org.junit.runner.JUnitCore com.velvotro.project.calendar.AppPreview
