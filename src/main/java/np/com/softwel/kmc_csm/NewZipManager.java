/*
 * Checks whether a ZIP file can be read and builds a flat ZIP from selected files in a directory.
 * isValid opens the archive through ZipFile, which reads its central directory, and also as a
 * stream that walks every entry; it reports false on any ZIP or I/O error. zipFile writes only the
 * .jpg, .mp4, .mp3 and .db files at the top level of a directory, and it reports through
 * entryAdded whether any were added.
 */
package np.com.softwel.kmc_csm;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.zeroturnaround.zip.commons.IOUtils;

public class NewZipManager {

    /**
     * Holds the result of the latest zipFile call, 1 or 0; it is a field so the catch block can
     * reset it.
     */
    int entryAdded;

    public boolean isValid(final String zipFilePath) { 

        ZipFile zipFile = null; 

        ZipInputStream is= null; 

        try { 



            // Opening as a ZipFile throws if the central directory cannot be read.
            zipFile = new ZipFile(zipFilePath); 

            is = new ZipInputStream(new FileInputStream(zipFilePath)); 

            ZipEntry entry = is.getNextEntry();

            // an archive without entries is not accepted
            if (entry == null) {

                return false;

            }

            // Advancing with getNextEntry reads through the previous entry's data, so damage in
            // any entry raises an exception that is caught below; the getter calls only read
            // header values.
            for (; entry != null; entry = is.getNextEntry()) { 

                zipFile.getInputStream(entry); 

                entry.getCrc(); 

                entry.getCompressedSize(); 

                entry.getName(); 

            } 

            return true;



        } catch (ZipException e) { 

            Log.e("Log exception","Zip exception catched-Zip file is corrupted"); 

            return false; 

        } catch (IOException e) { 

            Log.e("Log exception","IO exception catched-Zip file is corrupted"); 

            return false; 

        } 



        finally { 

            // Both are closed on every path. An IOException while closing returns false, and a
            // return inside finally replaces the result of the try block.
            try { 

                if (zipFile!=null) { 

                    zipFile.close(); 

                    zipFile = null; } 


                if (is!=null) { 

                    is.close(); 

                    is = null; 

                } 

            } 

            catch (IOException e) { 

                return false ;

            } 


        } 

    } 

    /**
     * Writes dirPath plus ".zip" beside the directory, e.g. /x/abc to /x/abc.zip. dirPath must
     * name an existing directory. Returns 1 if at least one file was added and each could be
     * read, else 0.
     */
    public int zipFile(String dirPath) throws IOException {
        File file = new File(dirPath);
        // The output file is opened before the try, so an error creating it reaches the caller as
        // a FileNotFoundException.
        FileOutputStream fout = new FileOutputStream(file + ".zip");
        BufferedOutputStream bout = new BufferedOutputStream(fout);

        ZipOutputStream outputStream = null;

        try {
            outputStream = new ZipOutputStream(bout);

            // listFiles is not recursive, so files in subfolders are skipped; entries use the bare
            // file name, which gives a flat archive.
            File[] files = file.listFiles();

            ZipEntry zipEntry;

            entryAdded = 0;
            for (File aFileList : files) {
                String filepath = aFileList.getPath();

                // The suffix match is case sensitive, so a name ending in .JPG is skipped.
                if(filepath.endsWith(".jpg") || filepath.endsWith(".mp4") || filepath.endsWith(".mp3") || filepath.endsWith(".db")) {
                    // Set on the first matching file, before any copying, so one match is enough
                    // for a result of 1.
                    entryAdded = 1;
                    zipEntry = new ZipEntry(aFileList.getName());
                    // The entry's size and time are taken from the file on disk.
                    zipEntry.setSize(aFileList.length());
                    zipEntry.setTime(aFileList.lastModified());
                    outputStream.putNextEntry(zipEntry);
                    FileInputStream fin = new FileInputStream(aFileList);
                    try {
                        IOUtils.copy(fin, outputStream);
                    } finally {
                        IOUtils.closeQuietly(fin);
                    }
                    outputStream.closeEntry();
                }
            }
            // Closing writes the archive's central directory; when an exception skips this line,
            // the finally block still closes the stream quietly.
            outputStream.close();
        } catch (FileNotFoundException e) {
            // Only FileNotFoundException is caught here; other IOExceptions raised while writing
            // reach the caller.
            e.printStackTrace();
            // a file that could not be read leaves the archive incomplete
            entryAdded = 0;
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
        return entryAdded;
    }
}
