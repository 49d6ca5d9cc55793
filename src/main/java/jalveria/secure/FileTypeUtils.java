/*
 * Static helpers that cut extensions and base names out of File objects and path strings, map an
 * extension to a drawable icon, and pick a ViewPager2 page transformer from the stored Transformer
 * preference. The string helpers recover from bad input by catching exceptions and returning a
 * fallback instead of throwing. The File-based helpers return an empty string unless the file
 * exists on disk.
 */
package jalveria.secure;

import android.content.Context;

import androidx.viewpager2.widget.ViewPager2;

import jalveria.secure.transitions.CubeScaleTransformer;
import jalveria.secure.transitions.CubeTransformer;
import jalveria.secure.transitions.CubeDepthTransformer;
import jalveria.secure.transitions.ReverseCubeTransformer;
import jalveria.secure.transitions.ReverseCubeBasicTransformer;
import jalveria.secure.transitions.ReverseCubeScaleTransformer;
import jalveria.secure.transitions.ZoomOutTransformer;
import jalveria.secure.transitions.FadeTransformer;
import jalveria.secure.transitions.SpinTransformer;
import jalveria.secure.transitions.RotateFadeTransformer;
import jalveria.secure.transitions.ZoomVisibilityTransformer;
import jalveria.secure.transitions.NoOpTransformer;
import jalveria.secure.transitions.ZoomFadeTransformer;

import java.io.File;

public final class FileTypeUtils {

    /**
     * Text after the last dot of an existing file's name; with no dot lastIndexOf gives -1, so the
     * whole name comes back. Examples: a.tar.gz gives gz, notes gives notes; a null or missing
     * file gives an empty string.
     */
    public static String getFileExtension(File file) {
        String extension = "";
        try {
            if (file != null && file.exists()) {
                String name = file.getName();
                extension = name.substring(name.lastIndexOf(".") + 1);
            }
        } catch (Exception e) {
            extension = "";
        }
        return extension;
    }

    /**
     * Like getFileExtension but on a bare string and without touching disk; a null name throws
     * inside the try and yields unk.
     */
    public static String getExtension(String name) {
        try {
            return name.substring(name.lastIndexOf(".") + 1);
        } catch (Exception e) {return "unk";}
    }

    /**
     * Everything before the last dot, so a.tar.gz gives a.tar; a null or missing file gives an
     * empty string.
     */
    public static String getFileNameWithoutExtension(File file) {
        String baseName = "";
        try {
            if (file != null && file.exists()) {
                String name = file.getName();
                // A name without a dot is all base name
                baseName = name.contains(".") ? name.substring(0, name.lastIndexOf(".")) : name;
            }
        } catch (Exception e) {
            baseName = "";
        }
        return baseName;
    }

    /**
     * Cuts between the last slash and the last dot: dir/photo.jpg gives photo, photo.jpg gives
     * photo. With no dot, or the last dot before the last slash as in my.dir/file, the end index
     * falls below the start, subSequence throws and the input comes back unchanged.
     */
    public static String getBaseName(String fileName) {
        try {
            return fileName.subSequence(fileName.lastIndexOf('/') + 1, fileName.lastIndexOf('.')).toString();
        } catch (Exception e) {return fileName;}
    }

    /**
     * Matching is exact and case-sensitive, so JPG or jpeg fall through to the generic icon; a
     * null extension throws from the string switch.
     */
    public static int getFileIconRes(String fileExtension) {
        switch (fileExtension) {
            case "apk": case "rar": case "zip": return R.drawable.zip;
            case "html": return R.drawable.html;
            case "css": return R.drawable.css;
            case "js": return R.drawable.js;
            case "ai": return R.drawable.ai;
            case "bmp": return R.drawable.bmp;
            case "gif": return R.drawable.gif;
            case "jpg": return R.drawable.jpg;
            case "avi": return R.drawable.avi;
            case "mp3": return R.drawable.mp3;
            case "midi": return R.drawable.midi;
            case "eps": return R.drawable.eps;
            case "pdf": return R.drawable.pdf;
            case "dll": return R.drawable.dll;
            case "aac": return R.drawable.aac;
            case "3ds": return R.drawable._3ds;
            case "cdr": return R.drawable.cdr;
            case "iso": return R.drawable.iso;
            case "dat": return R.drawable.dat;
            case "dmg": return R.drawable.dmg;
            case "cad": return R.drawable.cad;
            case "doc": return R.drawable.doc;
            case "fla": return R.drawable.fla;
            case "flv": return R.drawable.flv;
            case "mov": return R.drawable.mov;
            default:return R.drawable.large_files;
        }
    }

    /**
     * With no dot anywhere in the string, returns the part after the last slash, so /a/b/readme
     * gives readme; with a dot it defers to getExtension.
     */
    public static String getExtensionOrName(String name) {
        if (name.contains("."))
            return getExtension(name);
        try {
           return name.substring(name.lastIndexOf("/") + 1);
        } catch (Exception e) {return name;}
    }

    /**
     * Reads the name from the Application preferences; an unset or unrecognised name falls through
     * to NoOpTransformer.
     */
    public static ViewPager2.PageTransformer createPageTransformer(Context context) {
        String transformerName = context.getSharedPreferences("Application", Context.MODE_PRIVATE)
                .getString("Transformer", "");

        // A switch on a null string throws, so null is mapped to an empty name first.
        if (transformerName == null)
            transformerName = "";

        switch (transformerName) {
            case "CubeInRotationTransformation":
                return new CubeTransformer();
            case "CubeOutRotationTransformation":
                return new ReverseCubeBasicTransformer();

            case "FadeOutTransformation":
                return new FadeTransformer();

            case "CubeInDepthTransformation":
                return new CubeScaleTransformer();
            case "CubeOutDepthTransformation":
                return new ReverseCubeTransformer();

            case"FanTransformation":
                return  new SpinTransformer();
            case "PopTransformation":
                return new ZoomVisibilityTransformer();
            case "HingeTransformation":
                return new RotateFadeTransformer();

            case "CubeInScalingTransformation":
                return new CubeDepthTransformer();
            case "CubeOutScalingTransformation":
                return new ReverseCubeScaleTransformer();

            case "ZoomOutTransformation":
                return new ZoomFadeTransformer();
            case"DepthTransformation":
                return new ZoomOutTransformer();
        }
        return new NoOpTransformer();
    }
}
