/*
 * Plain holder for one file's path, name, kind flags, times and size, with public fields and no
 * checks.
 */
package obbetia.io;

import java.util.Date;

public class FileInfo {
	public String fullPath;
	public String fileName;
	public boolean isDir;
	public boolean isFile;
	public boolean isHide;
	public boolean isLink;
	public Date createTime;
	public Date modifyTime;
	public long fileSize;
}
