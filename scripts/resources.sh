#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AAR libraries' classes on the class paths
# and links the app's resources with Debian's aapt2, keeping every id of the hand-written R.java.
#   target/aar-main.txt, target/aar-test.txt  class paths written by dependency:build-classpath
#   target/classes, target/test-classes       the AARs' classes.jar and libs/*.jar, unzipped
#   target/generated-sources/r                R.java of each library package (the app compiles its own R.java)
#   target/resources.apk                      linked resource table and manifest, read by Robolectric
set -euo pipefail
cd "$1"
framework=${2:-/usr/share/android-framework-res/framework-res.apk}
pkg=com.dalladex.manformalphotosuit
t=target
work=$t/aar
rjava=src/main/java/com/dalladex/manformalphotosuit/R.java
rm -rf "$work" "$t/generated-sources/r"
mkdir -p "$work" "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/res-gen/values"

aars() { tr ':' '\n' < "$1" | grep '\.aar$' || true; }
main_aars=$(aars $t/aar-main.txt)
test_aars=$(aars $t/aar-test.txt | grep -vxF -e "$main_aars" || true)

unpack() { # aar, classes folder
    local dir="$work/$(basename "$1" .aar)"
    mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2" >/dev/null
    done
    return 0
}

overlays=() packages=()
for aar in $main_aars; do
    unpack "$aar" $t/classes
    dir="$work/$(basename "$aar" .aar)"
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ]; then
        aapt2 compile --dir "$dir/res" -o "$dir.flata"
        overlays+=(-R "$dir.flata")
    fi
done
for aar in $test_aars; do unpack "$aar" $t/test-classes; done

# Every R.id gets a resource; every field of R.java keeps its id.
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    sed -n '/class id {/,/^    }/s/.*int \([A-Za-z0-9_]*\) = .*/    <item type="id" name="\1" \/>/p' "$rjava"
    echo '</resources>'
} > $t/res-gen/values/ids.xml
type=
while read -r line; do
    case "$line" in
        *"static final class "*) type=${line#*class }; type=${type%% *} ;;
        *"static final int "*)
            name=${line#*int }; name=${name%% *}; value=${line##*= }; value=${value%;}
            [ "$type" = style ] && name=${name//_/.}
            printf '%s:%s/%s = 0x%08x\n' "$pkg" "$type" "$name" "$value" ;;
    esac
done < "$rjava" > $t/stable-ids.txt

aapt2 compile --dir src/main/res -o $t/app-res.flata
aapt2 compile $t/res-gen/values/ids.xml -o $t/res-gen
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$framework" --manifest src/main/AndroidManifest.xml --auto-add-overlay --warn-manifest-validation \
    "${overlays[@]}" -R $t/app-res.flata -R $t/res-gen/values_ids.arsc.flat \
    --stable-ids $t/stable-ids.txt --emit-ids $t/ids.txt --java $t/generated-sources/r --extra-packages "$extra" \
    -o $t/resources.apk

# The hand-written R.java is the app's R: the linked table must give its resources the same ids.
awk 'NR == FNR { id[$1] = $3; next }
     ($1 in id) && id[$1] != $3 { print "resources: " $1 " is " id[$1] ", R.java says " $3; bad = 1 }
     END { exit bad }' $t/ids.txt $t/stable-ids.txt
rm "$t/generated-sources/r/${pkg//.//}/R.java"

mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.apk
android_custom_package=$pkg
PROPS
