#!/usr/bin/env bash
# Build step run by Maven (generate-sources), from the project root.
# - Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}, and puts their classes
#   into target/classes (main) or target/test-classes (test), where javac and surefire see them.
# - Runs Debian's aapt (v1) over the app's res/ and the AARs' res/: the app's R (com.lanvalio.track, and
#   com.lanvalio.appkit which uses the same resources), one R per library package, and target/resources.ap_.
set -euo pipefail

T=target
X=$T/aar/x
GEN=$T/generated-sources/aapt
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$X" "$GEN" "$T/aapt"
mkdir -p "$X" "$GEN" "$T/aapt" "$T/classes" "$T/test-classes"

resdirs=()
for kind in main test; do
    out=$T/classes
    [ "$kind" = test ] && out=$T/test-classes
    for aar in "$T"/aar/$kind/*.aar; do
        [ -e "$aar" ] || continue
        d=$X/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$out"
        done
        if [ "$kind" = main ] && [ -d "$d/res" ]; then
            # aapt v1 does not read the newer forms <id name=".."/> and formats on android: attrs.
            find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
            resdirs+=(-S "$d/res")
        fi
    done
done

# The app's resources first: with several -S folders the first one wins.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -J "$GEN" --output-text-symbols "$T/aapt" -F "$T/resources.ap_" -S src/main/res "${resdirs[@]}"

# com.lanvalio.appkit.R: the appkit code is built with the app and reads the same resources.
mkdir -p "$GEN/com/lanvalio/appkit"
sed '1,/^package /s/^package com\.lanvalio\.track;/package com.lanvalio.appkit;/' \
    "$GEN/com/lanvalio/track/R.java" > "$GEN/com/lanvalio/appkit/R.java"

# One R per library package: the library's own symbols (its R.txt), with the ids of this build.
declare -A symbols=()
for d in "$X"/*/; do
    [ -s "$d/R.txt" ] || continue
    pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && symbols[$pkg]+="$d/R.txt "
done
for pkg in "${!symbols[@]}"; do
    dir=$GEN/${pkg//.//}
    mkdir -p "$dir"
    # shellcheck disable=SC2086
    cat ${symbols[$pkg]} | awk '{ print $2, $3, $1 }' | sort -u | awk -v pkg="$pkg" '
        NR == FNR { key = $2 " " $3; $1 = $2 = $3 = ""; value[key] = substr($0, 4); next }
        FNR == 1 { printf "package %s;\n\npublic final class R {\n", pkg }
        {
            if ($1 != type) { if (type != "") print "    }"; type = $1; printf "    public static final class %s {\n", type }
            key = $1 " " $2
            v = (key in value) ? value[key] : ($3 == "int[]") ? "{ }" : "0"
            printf "        public static final %s %s = %s;\n", $3, $2, v
        }
        END { if (type != "") print "    }"; print "}" }
' "$T/aapt/R.txt" - > "$dir/R.java"
done
