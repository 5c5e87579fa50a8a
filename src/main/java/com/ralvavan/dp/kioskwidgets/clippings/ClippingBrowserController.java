/*
 * Manages one folder of clips on storage. It keeps an in-memory ClippingDirectory tree rooted at a
 * path, loads and saves its entry records through ClippingDAO, and writes, moves, renames and
 * deletes the matching files on disk. Each instance adds itself to a static map keyed by its path
 * and registers with DispatchListenersManager as an OnClippingActionListener. Lookups by path
 * therefore return the same controller until destroyController or saveAndDestroyControler removes
 * it. Clip and folder numbers come from counters kept in the default SharedPreferences, and each
 * createClip records its outcome in lastClip.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class ClippingBrowserController implements OnClippingActionListener {

    public static final String DEFAULT_CLIPPING_PATH = Environment.getExternalStorageDirectory() + File.separator + "Clips";
    /**
     * Registry of live controllers keyed by clipping path. Each constructor adds its instance here
     * and the two destroy methods remove it, which is what lets getControlerFormPath reuse one
     * controller per path.
     */
    public static final Map<String, ClippingBrowserController> _browserControllerByPath = new HashMap<String, ClippingBrowserController>();
    public  String _clippingPath = DEFAULT_CLIPPING_PATH;
    /**
     * Computed from the default path when the field is initialized. The path-taking constructor
     * recomputes it after replacing _clippingPath; without that, thumbnails would go under the
     * default folder.
     */
    public  String _thumbnailsPath = _clippingPath + File.separator + ".thumbClips";

    ClippingDirectory _mainDirectory;
    /**
     * Set by each createClip to the clip it built, or to null when that call failed.
     */
    ClippingClip lastClip;
    Context _context;
    private SharedPreferences _sharedPrefs;

    /**
     * Builds the controller for DEFAULT_CLIPPING_PATH. The root is loaded from ClippingDAO before
     * the instance subscribes as a listener and enters the map.
     */
    private ClippingBrowserController(Context context){
    	_context = context;
        _sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        _mainDirectory = new ClippingDirectory(_clippingPath);
        _mainDirectory.setMainDirectory(true);
        
        parseDirectory(_mainDirectory);
        
        initListener();
        
        _browserControllerByPath.put(_clippingPath ,this);
    }
    
    /**
     * Same sequence as the default constructor, but for an arbitrary root. In this class it is
     * reached through the two getControlerFormPath methods, which check the map first.
     */
    private ClippingBrowserController(Context context, String clippingPath){
    	_context = context;
        _clippingPath = clippingPath;
        _thumbnailsPath = _clippingPath + File.separator + ".thumbClips";
        _sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        _mainDirectory = new ClippingDirectory(_clippingPath);
        _mainDirectory.setMainDirectory(true);
        
        parseDirectory(_mainDirectory);
        
        initListener();
        
        _browserControllerByPath.put(_clippingPath ,this);
    }

    /**
     * Subscribes under OnClippingActionListener so that actions dispatched by
     * DispatchListenersManager reach this controller. destroyController and
     * saveAndDestroyControler undo it.
     */
    protected void initListener(){
    	DispatchListenersManager.getInstance().addListener(OnClippingActionListener.class, this);
    }
    
    public void parseDirectory(ClippingDirectory directory) {
         // Replaces the directory's entry list with the records ClippingDAO returns for the
         // directory's path.
         directory.setFiles(ClippingDAO.readPersistance(_context,directory.getFilePath()));
    }

    @Override
    public void addFile(ClippingFile file, ClippingDirectory rootDirectory, boolean saveOnDisk){
        // The flag governs only the persisted record; the in-memory directory gains the entry
        // either way.
        if(saveOnDisk)
            ClippingDAO.saveFile(_context,file,rootDirectory.getFilePath());

        rootDirectory.addFile(file);
    }

    @Override
    public void removeFile(ClippingFile file,ClippingDirectory rootDirectory,boolean removeFileOnDisk){
    	// The flag covers only the persisted record. The file or folder on disk is deleted either
    	// way, and then the entry leaves the in-memory directory.
    	if(removeFileOnDisk)
            ClippingDAO.removeFile(_context,file,rootDirectory.getFilePath());

        File f = new File(file.getFilePath());
        // Plain files are deleted directly and folders through FileUtils.deleteDirectory. A
        // missing path skips both, so only the model is updated.
        if(f.exists() && !f.isDirectory())
            f.delete();
        else if(f.exists())
            FileUtils.deleteDirectory(f.getAbsolutePath());

        rootDirectory.removeFile(file);
    }

    @Override
    public boolean moveFileTo(ClippingFile file, ClippingDirectory rootDirectory, ClippingDirectory destinationDirectory){
    	File f = new File(file.getFilePath());

        // The source is taken as rootDirectory's path plus the file's name, so the file is
        // expected to sit directly in rootDirectory.
        moveFile(rootDirectory.getFilePath(), f.getName(), destinationDirectory.getFilePath());
        // Success means the source is gone and the copy exists. For example, moving a.jpg from
        // Clips to Clips/Trip needs Clips/a.jpg to be absent and Clips/Trip/a.jpg to be present;
        // otherwise false is returned and neither the directories nor the file path are touched.
        if (f.exists() || !new File(destinationDirectory.getFilePath(), f.getName()).exists())
            return false;
        // The model is updated only after the move on disk is confirmed.
        file.setFilePath(destinationDirectory.getFilePath() + File.separator + f.getName());
        rootDirectory.removeFile(file);
        destinationDirectory.addFile(file);
        return true;
    }

    /**
     * Copies the file in 1 KB chunks and then deletes the source, so the move also works across
     * filesystems. Any failure stops the copy and leaves the source in place or the copy missing,
     * which moveFileTo reports as a failed move. The streams opened before the failure are not
     * closed.
     */
    private void moveFile(final String inputPath, final String inputFile, final String outputPath) {
    	// Calling run() rather than start() executes the Runnable on the calling thread, so the
    	// copy has finished by the time moveFileTo checks the result.
    	new Thread(
		  new Runnable() {
			
			@Override
			public void run() {
		        try {

		            //create output directory if it doesn't exist
		            File dir = new File (outputPath);
		            if (!dir.exists())
		            {
		                // Makes sure the destination exists before the output stream is opened,
		                // since opening a file in a missing folder throws FileNotFoundException.
		                dir.mkdirs();
		            }


		            InputStream in = new FileInputStream(inputPath + File.separator + inputFile);
		            OutputStream out = new FileOutputStream(outputPath + File.separator + inputFile);

		            byte[] buffer = new byte[1024];
		            int read;
		            // read returns -1 at end of stream. Only the bytes actually read are written,
		            // so the last partial chunk is not padded.
		            while ((read = in.read(buffer)) != -1) {
		              out.write(buffer, 0, read);
		            }
		            in.close();

		            // write the output file
		            out.flush();
		            out.close();

		            // delete the original file
		            new File(inputPath + File.separator + inputFile).delete(); 


		        }  

		        catch (FileNotFoundException fnfe) {
		        	fnfe.getMessage() ;}

		        catch (Exception e) {
		        	e.getMessage();}
			}
		}
		).run();
    }    
    

    /**
     * The counter defaults to -1 when absent, so the first clip gets 0, then 1, 2 and so on; a
     * stored 4 returns 5 and stores 5. commit writes synchronously, so the number is persisted
     * before the caller uses it.
     */
    public int getAndSetClippingNum() {
        int num = _sharedPrefs.getInt("clippingNumber",-1) + 1;
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putInt("clippingNumber",num);
        editor.commit();
        return num;
    }

    /**
     * Same scheme under its own key, independent of the clip counter.
     */
    public int getAndSetDirectoryNum() {
        int num = _sharedPrefs.getInt("directoryNumber",-1) + 1;
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putInt("directoryNumber",num);
        editor.commit();
        return num;
    }

    @Override
    public void createClip(Bitmap bitmap) {
         try {
            // The number is consumed before any file is written, so a failed save still advances
            // the counter.
            int clipNum = getAndSetClippingNum();

            // The thumbnail is half size in each dimension, without filtering: an 800x600 bitmap
            // gives 400x300.
            Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);

            createThumbnailDirectory();

            // The numbered thumbnail goes into the hidden .thumbClips folder. Clip 5, for example,
            // gives .thumbClips/clipthumb5.jpg, while the full image is clipping-5.jpg in the main
            // directory.
            File thumbnailClip = new File(_thumbnailsPath, "clipthumb" +clipNum+ ".jpg");
            FileOutputStream fos = new FileOutputStream(thumbnailClip);
            // Both images are written as JPEG at quality 90.
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            
            IOUtils.closeQuietly(fos);
             
            String fileName = "clipping-" + clipNum;

            File clip = new File(_mainDirectory.getFilePath(), fileName+".jpg");
            FileOutputStream fos2 = new FileOutputStream(clip);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos2);
            
            IOUtils.closeQuietly(fos2);

            ClippingClip file = new ClippingClip(clip);
            file.setThumbnailPath(thumbnailClip.getAbsolutePath());
            file.setFileName(fileName);
            // The record is persisted and the entry added to the root, so new clips always land in
            // the main directory.
            ClippingDAO.saveFile(_context,file,_mainDirectory.getFilePath());
            _mainDirectory.addFile(file);

            lastClip = file;
        } catch (Exception e) {
            String errorMsg = "Error while saving snapshot: " + e.getMessage();
            Log.e("ClippingBrowserController", errorMsg, e);
            lastClip = null;
        }
      }

    @Override
    public void createClip(File clippedFile, Bitmap clippedBitmap) {
         try {
        	 Bitmap thumbnail = Bitmap.createScaledBitmap(clippedBitmap, clippedBitmap.getWidth() / 2, clippedBitmap.getHeight() / 2, false);

             createThumbnailDirectory();
             // The thumbnail is written next to the given file rather than into _thumbnailsPath,
             // named with a clipthumb prefix: /x/a.jpg gives /x/clipthumba.jpg.
             File thumbnailClip = new File(clippedFile.getParent(), "clipthumb" + clippedFile.getName());
             FileOutputStream fos = new FileOutputStream(thumbnailClip);
             thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, fos);
             IOUtils.closeQuietly(fos);
             
             ClippingClip file = new ClippingClip(clippedFile);
             file.setThumbnailPath(thumbnailClip.getAbsolutePath());
             // The display name drops the extension, so a.jpg becomes a.
             file.setFileName(FilenameUtils.removeExtension(clippedFile.getName()));

             ClippingDAO.saveFile(_context,file,_mainDirectory.getFilePath());
             _mainDirectory.addFile(file);

             lastClip = file;
        } catch (Exception e) {
            String errorMsg = "Error while saving snapshot: " + e.getMessage();
            Log.e("ClippingBrowserController", errorMsg, e);
            lastClip = null;
        }
      }

    @Override
    public void createClip(File clippedFile, Bitmap clipThumbnail, String titleId, String issueId, int articleIndex, int spreadIndex, int pageIndex) {
        try {

        	Bitmap thumbnail = Bitmap.createScaledBitmap(clipThumbnail, clipThumbnail.getWidth() / 2, clipThumbnail.getHeight() / 2, false);

            createThumbnailDirectory();
            File thumbnailClip = new File(clippedFile.getParent(), "clipthumb" + clippedFile.getName());
            FileOutputStream fos = new FileOutputStream(thumbnailClip);
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            IOUtils.closeQuietly(fos);
            
            ClippingClip file = new ClippingClip(clippedFile);
            // Same steps as the two-argument overload, plus the title, issue and the article,
            // spread and page indices stored on the clip.
            file.setTitleId(titleId);
            file.setIssueId(issueId);
            file.setArticleIndex(articleIndex);
            file.setSpreadIndex(spreadIndex);
            file.setPageIndex(pageIndex);
            file.setThumbnailPath(thumbnailClip.getAbsolutePath());
            file.setFileName(FilenameUtils.removeExtension(clippedFile.getName()));

            ClippingDAO.saveFile(_context,file,_mainDirectory.getFilePath());
            _mainDirectory.addFile(file);

            lastClip = file;
        } catch (Exception e) {
           String errorMsg = "Error while saving snapshot: " + e.getMessage();
           Log.e("ClippingBrowserController", errorMsg, e);
           lastClip = null;
        }
    }

    public ClippingClip getLastClip() {
        return lastClip;
    }


    @Override
    public ClippingDirectory createDirectory(ClippingDirectory rootDirectory, String directoryName){

        boolean success = false;
        // The child path is the root's path, a separator and the name.
        ClippingDirectory newDirectory = new ClippingDirectory(rootDirectory.getFilePath() + File.separator + directoryName);
        newDirectory.setFileName(directoryName);

        File directory = new File(newDirectory.getFilePath());

        // A directory already present at that path yields null and no model change. Otherwise the
        // folder is created and added to the in-memory root only; no ClippingDAO record is written
        // here.
        if (!directory.exists() || !directory.isDirectory()) {
            directory.mkdirs();
            rootDirectory.addFile(newDirectory);
            success = true;
        }

        return success?newDirectory:null;
    }


    public void refreshDataPersistance(){
        // Saves the main directory's entry list under its path. This is how model-only changes,
        // such as those from createDirectory or moveFileTo, can reach storage.
        ClippingDAO.saveFiles(_context, _mainDirectory.getFiles(), _mainDirectory.getFilePath());
    }

    public void refreshModel(){
        // Reloads the main directory from ClippingDAO, replacing its entry list with the persisted
        // one.
        parseDirectory(_mainDirectory);
    }

    private void createThumbnailDirectory(){
        File thumbnailDir = new File(_thumbnailsPath);
        // Creates the folder when it is missing or when the path is not a directory.
        if(!thumbnailDir.exists() || !thumbnailDir.isDirectory())
            thumbnailDir.mkdirs();
    }

	@Override
	public boolean renameFileTo(ClippingFile file, String newName) {
		boolean isSuccess = false;
		
		File oldFile = new File(file.getFilePath());
		
		File newFile;
		// Clips keep a .jpg extension, so newName trip yields trip.jpg; folders take the bare
		// name.
		if(file.getFileType().equals(ClippingFile.ClippingFileType.FILETYPE_CLIP)){
			newFile = new File(oldFile.getParentFile().getAbsolutePath(), newName + ".jpg");
		}else{
			newFile = new File(oldFile.getParentFile().getAbsolutePath(), newName);
		}
		
		// Fails without changes when the source is missing, the target name is taken or renameTo
		// fails. The name and path are updated only after the rename on disk succeeds.
		if(oldFile.exists() && !newFile.exists() && oldFile.renameTo(newFile)){
			file.setFileName(newName);
			file.setFilePath(newFile.getAbsolutePath());
			
			isSuccess = true;
		}
		return isSuccess;
		
	}

	public ClippingDirectory getMainDirectory() {
		return _mainDirectory;
	}
	
	/**
	 * Returns the controller registered for the path, or builds one; the new one registers itself,
	 * so later calls get the same instance.
	 */
	public static ClippingBrowserController getControlerFormPath(Context context, String path){
		ClippingBrowserController controler = _browserControllerByPath.get(path);
		if(controler == null){
			controler = new ClippingBrowserController(context, path);
		}
		return controler;
	}
	
	/**
	 * Same lookup as above, keyed by DEFAULT_CLIPPING_PATH.
	 */
	public static ClippingBrowserController getControlerFormPath(Context context){
		ClippingBrowserController controler = _browserControllerByPath.get(DEFAULT_CLIPPING_PATH);
		if(controler == null){
			controler = new ClippingBrowserController(context, DEFAULT_CLIPPING_PATH);
		}
		return controler;
	}
	
	/**
	 * Persists the current state and unregisters the controller from the path map. It also
	 * unsubscribes from DispatchListenersManager.
	 */
	public void destroyController(){
		this.refreshDataPersistance();
		_browserControllerByPath.remove(_clippingPath);
		DispatchListenersManager.getInstance().removeListener(OnClippingActionListener.class, this);
	}

	/**
	 * The path must already have a registered controller, because the lookup result is used
	 * without a check. It then does the same three steps as destroyController on that controller.
	 */
	public static void saveAndDestroyControler(String path) {
		ClippingBrowserController controler = _browserControllerByPath.get(path);
		controler.refreshDataPersistance();
		_browserControllerByPath.remove(path);
		DispatchListenersManager.getInstance().removeListener(OnClippingActionListener.class, controler);
	}


}
