/*
 * Holds a fixed snapshot of vault statistics: photo and video counts, their sizes, free space, the
 * vault root path, a destination directory and an error message. The constructor formats each byte
 * count once with FileUtil.bytesToHumanReadableFormat, so the getters return stored strings. Photo
 * and video sizes are kept only in formatted form, while free space is kept both formatted and as
 * raw bytes. The fields have no setters, so values do not change after construction.
 */
package com.beldezo.vault_utils;

import java.io.File;

public class VaultFileDetails
{
    private int    photoFilesQuantity;
    private int    videoFilesQuantity;
    private String memoryPhotoFilesSize;
    private String memoryVideoFilesSize;
    private String memoryAvailable;
    private String vaultRootPath;
    /**
     * May be null; the getter replaces null with an empty-path File.
     */
    private File   destinationDir;
    private String error;
    /**
     * Unlike the other sizes, free space is also kept as a raw count, which callers can compare
     * with numbers.
     */
    private long   memoryAvailableInbytes;

    public VaultFileDetails( int     a_arg_photoFilesQuantity,
                             int     a_arg_videoFilesQuantity,
                             long    a_arg_photoFilesSize,
                             long    a_arg_videoFilesSize,
                             long    a_arg_memoryAvailableInBytes,
                             String  a_arg_vaultRootPath,
                             File    a_arg_destinationDir,
                             String  a_arg_error_message )
    {
        photoFilesQuantity = a_arg_photoFilesQuantity;
        videoFilesQuantity = a_arg_videoFilesQuantity;
        memoryPhotoFilesSize = FileUtil.bytesToHumanReadableFormat( a_arg_photoFilesSize );
        memoryVideoFilesSize = FileUtil.bytesToHumanReadableFormat( a_arg_videoFilesSize );
        memoryAvailable = FileUtil.bytesToHumanReadableFormat( a_arg_memoryAvailableInBytes );
        memoryAvailableInbytes = a_arg_memoryAvailableInBytes;
        vaultRootPath = a_arg_vaultRootPath;
        destinationDir = a_arg_destinationDir;
        error = a_arg_error_message;
    }

    public int getPhotosQuantity()
    {
        return photoFilesQuantity;
    }

    public int getVideosQuantity()
    {
        return videoFilesQuantity;
    }

    public String getPhotosMemory()
    {
        return memoryPhotoFilesSize;
    }

    public String getVideosMemory()
    {
        return memoryVideoFilesSize;
    }

    public String getMemoryAvailable()
    {
        return memoryAvailable;
    }

    public long getMemoryAvailableInBytes () { return memoryAvailableInbytes; }

    public String getVaultRootPath ()
    {
        return vaultRootPath;
    }

    public File getDestinationDir ()
    {
        // When no directory was given, this returns a File with an empty path instead of null, so
        // callers never get null from this getter.
        return (destinationDir != null) ? destinationDir : new File( "" );
    }

    public String getError()
    {
        return error;
    }

}
