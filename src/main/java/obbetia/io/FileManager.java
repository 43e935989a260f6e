package obbetia.io;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
本类用于文件遍历、文件过滤和浏览
*/
public class FileManager{
	private String root = "/";
	private List<FileInfo> currentPage = null; //保留多页的空间
	private FileManagerListener listener = null;
	private FileFilter  fileFilter = null; //文件过滤器
	private String parentPath ="";
	private FileInfo lastDirectory;
	
	/**
	构造
	@param rootPath：根目录，如：c:\\ 或 /sdcard
	@param extensions：允许的文件扩展名，"*" 表示全部
	*/
	public FileManager(String rootPath,String extensions){
		// The root is absolute, like the listed paths, and always ends in "/", so "/sdcard" becomes
		// "/sdcard/". retrieveSubFiles compares path lengths against this form.
		root = new File(rootPath).getAbsolutePath();
		if(!root.endsWith("/")){
			root = root +"/";
		}

		currentPage = new LinkedList<FileInfo>();

		if(extensions.equals("")){
			fileFilter = null;
		}else{
			fileFilter = this.new ExtensionFilter(extensions);
		}
		// This is a synthetic "back" entry. Its fullPath is overwritten with parentPath on every
		// listing that shows it.
		lastDirectory = new FileInfo();
		lastDirectory.isDir = true;
		lastDirectory.fileName = "";
		lastDirectory.fullPath = "../";

		this.enter(root);
	}
	
	public void setListener(FileManagerListener fileListener){
		this.listener = fileListener;
		// Replays the existing listing to a listener attached after construction, but only when
		// the listing holds entries.
		if( this.listener !=null && currentPage.size()> 0){
			this.listener.onUpdateItems(currentPage);
		}
	}
	
	private void updateItems(){
		if(listener!=null){
			listener.onUpdateItems(currentPage);
		}
	}
	
	private void retrieveSubFiles(String path){
		File file = new File(path);

		if ( file.isDirectory() ){
			File [] subFiles = null;
			if( fileFilter!=null){
				subFiles = file.listFiles(fileFilter);
			}else{
				subFiles = file.listFiles();
			}
			// An empty directory, or one that can't be read (null), fires onEmptyDirectory and
			// returns before the clear, so the previous listing stays in currentPage.
			if( subFiles == null || subFiles.length == 0 ){
				if(listener!=null){
					listener.onEmptyDirectory();
				}
				return ;
			}
			
			currentPage.clear();
			for(File subFile : subFiles){
				FileInfo info = getFileInfo(subFile);
				currentPage.add(info);
				Collections.sort(currentPage,new FileComparator());
			}
			
			// The back entry is added only below the root, e.g. root "/sdcard/" (8 chars) versus
			// "/sdcard/Music" (13). It goes in after sorting, so it stays first.
			if(path.length()>root.length()){
				lastDirectory.fullPath = parentPath;
				lastDirectory.createTime = lastDirectory.modifyTime = new Date(new File(parentPath).lastModified());
				((LinkedList<FileInfo>) currentPage).addFirst(lastDirectory);
			}
			updateItems();
		}
	}

	private FileInfo getFileInfo( File file){
		FileInfo info = null;
		if(!file.exists()){
			return null;
		}
		info = new FileInfo();
		// Drops ".\" segments, so "C:\work\.\src" becomes "C:\work\src".
		info.fullPath = file.getAbsolutePath().replace(".\\","");
		info.fileName = getFilenameFromPath(info.fullPath);
		info.isDir = file.isDirectory();
		info.isFile = file.isFile();
		info.isHide = file.isHidden();
		// True exactly when the File was built from a relative path.
		info.isLink = ! file.isAbsolute();
		info.createTime = new Date(file.lastModified());
		info.modifyTime = new Date(file.lastModified());
		info.fileSize = file.length();
		return info;
	}
	
	static boolean exist(String path){
		File checkFile = new File(path);
		return checkFile.exists();
	}

	static boolean isDirectory(String path){
		File checkFile = new File(path);
		return checkFile.isDirectory();
	}


	/**
	 * "/" is searched first, and a backslash counts only when no "/" exists, so "a/b\c.txt" yields
	 * "b\c.txt".
	 */
	static String getFilenameFromPath(String path){
		int pos = path.lastIndexOf("/");
		if(pos == -1){
			pos = path.lastIndexOf("\\");
			if(pos == -1){
				//not path ,but file name self
				return path;
			}
		}
		return path.substring(pos+1, path.length());
	}

	public static String getSuffix(String filename){
		int pos = filename.lastIndexOf(".");
		return pos==-1?"":filename.substring(pos+1,filename.length());
	}

	static FileInfo getFileInfo(String path){
		FileInfo info = null;
		File file = new File(path);
		if(!file.exists()){
			return null;
		}
		info = new FileInfo();
		info.fullPath = file.getAbsolutePath().replace(".\\","");
		info.fileName = getFilenameFromPath(path);
		info.isDir = file.isDirectory();
		info.isFile = file.isFile();
		info.isHide = file.isHidden();
		info.isLink = ! file.isAbsolute();
		info.createTime = new Date(file.lastModified());
		info.modifyTime = new Date(file.lastModified());
		info.fileSize = file.length();
		return info;
	}
	/**
	 * Returns the internal list itself, which each non-empty listing clears and refills.
	 */
	public List<FileInfo> getCurrentFileItems(){
		return this.currentPage;
	}

	public void enter(FileInfo file){
		enter(file.fullPath);
	}

	public void enter(String path){
		File file = new File(path);
		if(file.isDirectory()){
			parentPath = file.getParent();
			retrieveSubFiles(path);
		}
	}
	public void leave(){
		// parentPath is the listed directory's parent, so at the root, or at a root that has no
		// parent such as "/", there is nothing to leave.
		if( parentPath == null || parentPath.equals(new File(root).getParent())){
			return ;
		}

		enter(parentPath);
	}

	public interface FileManagerListener{
		public void onUpdateItems(List<FileInfo> items);
		public void onEmptyDirectory();
	}

	public static void main(String[] args){
		FileManager manager = new FileManager(".","java");
		List<FileInfo> files = manager.getCurrentFileItems();
		manager.enter(files.get(2));
		manager.leave();
		manager.enter(files.get(1));
		manager.leave();
		manager.enter(files.get(2));
		for(FileInfo file : files){
			System.out.println(file.modifyTime.toString());
		}
	}
	class ExtensionFilter implements FileFilter{
		private String extensions;  // lower case ;
		public ExtensionFilter(String extension){
			this.extensions = extension.toLowerCase();
		}

		/**
		 * Directories always pass so they stay navigable. A file passes when its lowercased suffix
		 * is one of the extensions, which any character but a letter or digit, such as ",", separates.
		 */
		public boolean accept(File pathname){
			if( pathname.isDirectory() ){
				return true;
			}
			boolean accepted;

			if(this.extensions.equals("*")){
				accepted =  true;
			}else{
				String suffix = getSuffix(pathname.getName());
				accepted = Arrays.asList(this.extensions.split("[^a-z0-9]+")).contains(suffix.toLowerCase());
			}
			return accepted;
		}
	}
	//put directory on the first.
	class FileComparator implements Comparator<FileInfo>{
		public int compare(FileInfo file1, FileInfo file2){
			if(file1.isDir ){
				if(file2.isDir) {
					return file1.fileName.compareToIgnoreCase(file2.fileName);
				}
				return -1;
			}else{
				if( file2.isDir){
					return 1;
				}
				return file1.fileName.compareToIgnoreCase(file2.fileName);
			}
		}
	}
}
