#!/usr/bin/env bash
# Builds the app's resources into target/app.ap_ with Debian's aapt, at the ids that R.java holds.
# The fonts and images that R names by a long name come from the npm packages that the names name.
# Usage: bash build-res.sh LOCAL_MAVEN_REPOSITORY (mvn test runs it)
set -euo pipefail
cd "$(dirname "$0")"
repo=$1
gen=target/res-gen
rm -rf "$gen"
mkdir -p "$gen/values" "$gen/raw" "$gen/drawable" target/npm
for p in @expo-google-fonts/jost@0.4.2 @expo-google-fonts/cormorant-garamond@0.4.1 \
    @expo/vector-icons@15.1.1 expo-router@6.0.23 @react-navigation/elements@2.9.5; do
  d=target/npm/${p%@*}
  [ -d "$d" ] || { mkdir -p "$d"; tar xzf "target/npm/$(npm pack -q --pack-destination target/npm "$p")" -C "$d" --strip-components=1; }
done
# each file by its long-name key: its package and path, lower-cased, / made _, other characters dropped, extension left off
find target/npm -type f -name '*.*' | awk '{ k = tolower(substr($0, 12)); sub(/\.[^.\/]*$/, "", k); gsub("/", "_", k); gsub(/[^a-z0-9_]/, "", k); print k, $0 }' > target/npm/index
# one <public> line for each field of R; a long name is an item referring to its file under a short name
{
  echo '<resources>'
  awk '/static final class/ { t = $5 } /static int/ { sub(";", "", $6); print t, $4, $6 }' src/main/java/com/ralrorex/mobile/R.java |
  while read -r t n id; do
    case $n in *_node_modules_*)
      k=${n##*_node_modules_}
      f=$(awk -v k="$k" '$1 == k { print $2 }' target/npm/index)
      [ -f "$f" ] || { echo "build-res: no file for $t/$n" >&2; exit 1; }
      cp "$f" "$gen/$t/$k.${f##*.}"
      echo "  <item type=\"$t\" name=\"$n\">@$t/$k</item>";;
    esac
    [ "$t" = style ] && n=${n//_/.}
    printf '  <public type="%s" name="%s" id="0x%x"/>\n' "$t" "$n" "$id"
  done
  echo '</resources>'
} > "$gen/values/public.xml"
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -S "$gen" --auto-add-overlay \
  -I "$repo/org/robolectric/android-all/14-robolectric-10818077/android-all-14-robolectric-10818077.jar" -F target/app.ap_
# Robolectric's androidx.test:monitor is an AAR, whose classes Maven leaves off the test class path
mkdir -p target/monitor
unzip -oq "$repo/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" classes.jar -d target/monitor
