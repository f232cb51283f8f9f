/*
 * Maps a MIME type string to one of three integer media categories for vault files. A static
 * initializer fills a shared lookup table from MIME type to drawable icon resource. getMediaType
 * gets a type string from DocVaultDetailAdapter.getMimeType, looks up its icon, and if there is no
 * entry falls back on the part before "/". Only two icons change the result: the image icon gives
 * 9901, the video icon gives 9902, and every other icon, including the audio, code and document
 * icons, gives 9903.
 */
package com.beldezo.documentvault;

import com.dalrotia.mydevicelock.R;

import java.util.HashMap;

public class MimeTypesUtil  {
    /**
     * Keys are exact MIME type strings and values are drawable resource IDs. The static block
     * fills it once, when the class is initialized. Lookups are exact and case-sensitive, so
     * "IMAGE/JPEG" or "text/plain; charset=utf-8" find no entry here.
     */
    public static HashMap<String, Integer> MIME_TYPES_MAP = new HashMap<>();

    static {
        // Entries are grouped by icon. Putting a key a second time would overwrite its earlier
        // icon, so the last put for a key wins.
        MIME_TYPES_MAP.put("application/vnd.android.package-archive", R.drawable.ic_doc_apk);

        // Audio types get their own icon, but getMediaType still turns that icon into 9903. For
        // example, "application/ogg" resolves to ic_doc_audio and then to 9903.
        MIME_TYPES_MAP.put("application/ogg", R.drawable.ic_doc_audio);
        MIME_TYPES_MAP.put("application/x-flac", R.drawable.ic_doc_audio);

        MIME_TYPES_MAP.put("application/rdf+xml", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("application/rss+xml", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("application/x-object", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("application/xhtml+xml", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("text/css", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("text/html", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("text/xml", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("text/x-c++hdr", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("text/x-c++src", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("text/x-chdr", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("text/x-csrc", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("text/x-dsrc", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("text/x-csh", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("text/x-haskell", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("text/x-java", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("text/x-literate-haskell", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("text/x-pascal", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("text/x-tcl", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("text/x-tex", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("application/x-latex", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("application/x-texinfo", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("application/atom+xml", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("application/ecmascript", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("application/json", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("application/javascript", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("application/xml", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("text/javascript", R.drawable.ic_doc_code);
        MIME_TYPES_MAP.put("application/x-javascript", R.drawable.ic_doc_code);

        MIME_TYPES_MAP.put("application/mac-binhex40", R.drawable.ic_doc_archive);
        MIME_TYPES_MAP.put("application/rar", R.drawable.ic_doc_archive);
        MIME_TYPES_MAP.put("application/zip", R.drawable.ic_doc_archive);
        MIME_TYPES_MAP.put("application/java-archive", R.drawable.ic_doc_archive);
        MIME_TYPES_MAP.put("application/x-apple-diskimage", R.drawable.ic_doc_archive);
        MIME_TYPES_MAP.put("application/x-debian-package", R.drawable.ic_doc_archive);
        MIME_TYPES_MAP.put("application/x-gtar", R.drawable.ic_doc_archive);
        MIME_TYPES_MAP.put("application/x-iso9660-image", R.drawable.ic_doc_archive);
        MIME_TYPES_MAP.put("application/x-lha", R.drawable.ic_doc_archive);
        MIME_TYPES_MAP.put("application/x-lzh", R.drawable.ic_doc_archive);
        MIME_TYPES_MAP.put("application/x-lzx", R.drawable.ic_doc_archive);
        MIME_TYPES_MAP.put("application/x-stuffit", R.drawable.ic_doc_archive);
        MIME_TYPES_MAP.put("application/x-tar", R.drawable.ic_doc_archive);
        MIME_TYPES_MAP.put("application/x-webarchive", R.drawable.ic_doc_archive);
        MIME_TYPES_MAP.put("application/x-webarchive-xml", R.drawable.ic_doc_archive);
        MIME_TYPES_MAP.put("application/gzip", R.drawable.ic_doc_archive);
        MIME_TYPES_MAP.put("application/x-7z-compressed", R.drawable.ic_doc_archive);
        MIME_TYPES_MAP.put("application/x-deb", R.drawable.ic_doc_archive);
        MIME_TYPES_MAP.put("application/x-rar-compressed", R.drawable.ic_doc_archive);

        MIME_TYPES_MAP.put("text/x-vcard", R.drawable.ic_doc_contact);
        MIME_TYPES_MAP.put("text/vcard", R.drawable.ic_doc_contact);

        // These non-"image/" types share the image icon, so getMediaType reports them as images.
        // For example, "application/vnd.oasis.opendocument.graphics" resolves to ic_doc_image and
        // then to 9901.
        MIME_TYPES_MAP.put("application/vnd.oasis.opendocument.graphics", R.drawable.ic_doc_image);
        MIME_TYPES_MAP.put("application/vnd.oasis.opendocument.graphics-template", R.drawable.ic_doc_image);
        MIME_TYPES_MAP.put("application/vnd.oasis.opendocument.image", R.drawable.ic_doc_image);
        MIME_TYPES_MAP.put("application/vnd.stardivision.draw", R.drawable.ic_doc_image);
        MIME_TYPES_MAP.put("application/vnd.sun.xml.draw", R.drawable.ic_doc_image);
        MIME_TYPES_MAP.put("application/vnd.sun.xml.draw.template", R.drawable.ic_doc_image);
        MIME_TYPES_MAP.put("image/jpeg", R.drawable.ic_doc_image);
        MIME_TYPES_MAP.put("image/png", R.drawable.ic_doc_image);

        MIME_TYPES_MAP.put("application/pdf", R.drawable.ic_doc_pdf);

        MIME_TYPES_MAP.put("application/vnd.ms-powerpoint", R.drawable.ic_doc_presentation);
        MIME_TYPES_MAP.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", R.drawable.ic_doc_presentation);
        MIME_TYPES_MAP.put("application/vnd.openxmlformats-officedocument.presentationml.template", R.drawable.ic_doc_presentation);
        MIME_TYPES_MAP.put("application/vnd.openxmlformats-officedocument.presentationml.slideshow", R.drawable.ic_doc_presentation);
        MIME_TYPES_MAP.put("application/vnd.stardivision.impress", R.drawable.ic_doc_presentation);
        MIME_TYPES_MAP.put("application/vnd.sun.xml.impress", R.drawable.ic_doc_presentation);
        MIME_TYPES_MAP.put("application/vnd.sun.xml.impress.template", R.drawable.ic_doc_presentation);
        MIME_TYPES_MAP.put("application/x-kpresenter", R.drawable.ic_doc_presentation);
        MIME_TYPES_MAP.put("application/vnd.oasis.opendocument.presentation", R.drawable.ic_doc_presentation);

        MIME_TYPES_MAP.put("application/vnd.oasis.opendocument.spreadsheet", R.drawable.ic_doc_spreadsheet);
        MIME_TYPES_MAP.put("application/vnd.oasis.opendocument.spreadsheet-template", R.drawable.ic_doc_spreadsheet);
        MIME_TYPES_MAP.put("application/vnd.ms-excel", R.drawable.ic_doc_spreadsheet);
        MIME_TYPES_MAP.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", R.drawable.ic_doc_spreadsheet);
        MIME_TYPES_MAP.put("application/vnd.openxmlformats-officedocument.spreadsheetml.template", R.drawable.ic_doc_spreadsheet);
        MIME_TYPES_MAP.put("application/vnd.stardivision.calc", R.drawable.ic_doc_spreadsheet);
        MIME_TYPES_MAP.put("application/vnd.sun.xml.calc", R.drawable.ic_doc_spreadsheet);
        MIME_TYPES_MAP.put("application/vnd.sun.xml.calc.template", R.drawable.ic_doc_spreadsheet);
        MIME_TYPES_MAP.put("application/x-kspread", R.drawable.ic_doc_spreadsheet);
        MIME_TYPES_MAP.put("text/comma-separated-values", R.drawable.ic_doc_spreadsheet);

        MIME_TYPES_MAP.put("application/msword", R.drawable.ic_doc_word);
        MIME_TYPES_MAP.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", R.drawable.ic_doc_word);
        MIME_TYPES_MAP.put("application/vnd.openxmlformats-officedocument.wordprocessingml.template", R.drawable.ic_doc_word);
        MIME_TYPES_MAP.put("application/vnd.oasis.opendocument.text", R.drawable.ic_doc_word);
        MIME_TYPES_MAP.put("application/vnd.oasis.opendocument.text-master", R.drawable.ic_doc_word);
        MIME_TYPES_MAP.put("application/vnd.oasis.opendocument.text-template", R.drawable.ic_doc_word);
        MIME_TYPES_MAP.put("application/vnd.oasis.opendocument.text-web", R.drawable.ic_doc_word);
        MIME_TYPES_MAP.put("application/vnd.stardivision.writer", R.drawable.ic_doc_word);
        MIME_TYPES_MAP.put("application/vnd.stardivision.writer-global", R.drawable.ic_doc_word);
        MIME_TYPES_MAP.put("application/vnd.sun.xml.writer", R.drawable.ic_doc_word);
        MIME_TYPES_MAP.put("application/vnd.sun.xml.writer.global", R.drawable.ic_doc_word);
        MIME_TYPES_MAP.put("application/vnd.sun.xml.writer.template", R.drawable.ic_doc_word);
        MIME_TYPES_MAP.put("application/x-abiword", R.drawable.ic_doc_word);
        MIME_TYPES_MAP.put("application/x-kword", R.drawable.ic_doc_word);
        MIME_TYPES_MAP.put("text/markdown", R.drawable.ic_doc_word);

        MIME_TYPES_MAP.put("text/plain", R.drawable.ic_doc_text);

        // Both non-"video/" types here share the video icon. So "application/x-shockwave-flash"
        // resolves to 9902, just like "video/mp4".
        MIME_TYPES_MAP.put("application/x-quicktimeplayer", R.drawable.ic_doc_video);
        MIME_TYPES_MAP.put("application/x-shockwave-flash", R.drawable.ic_doc_video);
        MIME_TYPES_MAP.put("video/mp4", R.drawable.ic_doc_video);

        // An exact key "unknownmimetype" maps to the same icon that the fallback in getMediaType
        // assigns to unmatched types. Either way the result is 9903.
        MIME_TYPES_MAP.put("unknownmimetype", R.drawable.ic_doc_unknown);
    }

    /**
     * Works in two steps. It first resolves an icon resource ID through the map, or through the
     * prefix fallback, and then turns that icon into a category code. Because of this, any change
     * to which icon a type maps to also changes the category that callers receive.
     */
    public static int getMediaType(String data_1) {
        // Whatever string getMediaType gets for data_1 is used directly as the map key. No
        // lowercasing or trimming is applied before the lookup.
        String mType = DocVaultDetailAdapter.getMimeType(data_1);
        Integer resId = MIME_TYPES_MAP.get(mType);
        if(resId == null) {
            // The fallback compares only the text before the first "/". For example, "image/gif"
            // has no entry, its prefix is "image", so it gets the image icon and 9901.
            // "audio/mpeg" has prefix "audio", so it gets the unknown icon and 9903.
            String mimetype = mType.split("/")[0]; //test if something like image/* is acuirable
            if (mimetype.equals("image")) resId = R.drawable.ic_doc_image;
            else if(mimetype.equals("video")) resId = R.drawable.ic_doc_video;
            else resId = R.drawable.ic_doc_unknown;
        }

        // 9901 = image, 9902 = video, 9903 = other
        int rVal = 9903;

        // resId is an Integer and the right side is an int, so this unboxes and compares values
        // rather than references. Any icon other than these two leaves rVal at 9903.
        if(resId == R.drawable.ic_doc_image) rVal = 9901;
        else if(resId == R.drawable.ic_doc_video) rVal = 9902;
        return rVal;
    }

}
