package obbetia.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Upload target file to cloud.
 * 
 */
public class TcpFileUploader implements Runnable, IFileUploader {
	private TcpFileUploaderListener listener;
	private int bufferSize = 8192;
	private String serverIP = "upload.example";
	private int port = 30002;
	private String skyUrl = "";
	private int timeOut = 1000;
	private long streamingSentSize = 0;
	private volatile boolean streamingFinished = true;

	private Socket socket;
	private Thread receiveThread;

	/**
	 * Connects and starts the reply reader when constructed, so a failed connect throws here and
	 * each instance serves one connection and one upload, which closes it.
	 */
	public TcpFileUploader() throws UnknownHostException, IOException {
		socket = new Socket(serverIP, port); // 创建Socket
		socket.setSendBufferSize(bufferSize);
		socket.setReceiveBufferSize(bufferSize);
		socket.setTcpNoDelay(true);
		// The receive thread stores the first non-empty server reply in skyUrl, which both upload
		// methods return after waiting for that thread.
		receiveThread = new Thread(this, "receiveDataThread");
		receiveThread.start();
	}

    public TcpFileUploader(String serverIP, int port) throws UnknownHostException, IOException {
        this.serverIP = serverIP;
        this.port = port;
        socket = new Socket(this.serverIP, this.port); // 创建Socket
        socket.setSendBufferSize(bufferSize);
        socket.setReceiveBufferSize(bufferSize);
        socket.setTcpNoDelay(true);
        receiveThread = new Thread(this, "receiveDataThread");
        receiveThread.start();
    }



    public interface TcpFileUploaderListener {
		void onUpload(long sentLength, long totalLength);

		void onUpload(float progress);
	}

	public void setListener(TcpFileUploaderListener listener) {
		this.listener = listener;
	}

	/**
	 * Sends a file that may still be growing. Another thread must call finishStream to end the
	 * polling loop. Returns skyUrl as it stands after waiting up to 5 seconds for the reply
	 * thread.
	 */
	public String uploadStreaming(File file) throws IOException {
		String filename = file.getAbsolutePath();
        int pos = filename.lastIndexOf("/");
        filename = filename.substring(pos + 1);
		
		// send the begin command with a file size of 0
		String beginCommand = "begin-fileName=" + filename + "&fileSize=" + 0;
		socket.getOutputStream().write(beginCommand.getBytes());
		socket.getOutputStream().flush();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		InputStream stream = new FileInputStream(file);
		byte[] inputBuffer = new byte[bufferSize];
		
		long totalSentLength = 0;
		int len;
		this.streamingFinished = false;
		// A read of 0 or -1 means no new bytes yet, so the loop sleeps 500 ms and polls again
		// until finishStream is called.
		while (!this.streamingFinished) {
			len = stream.read(inputBuffer, 0, bufferSize);
			if (len > 0) {
				socket.getOutputStream().write(inputBuffer, 0, len);
				totalSentLength += len;
				if (this.listener != null) {
					this.listener.onUpload(totalSentLength, file.length());
				}
			} else {
				// current buffer dry, wait for sometime
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		// streaming finished; send what is left of the file
		while(totalSentLength != file.length()) {
			len = stream.read(inputBuffer, 0, bufferSize);
			if (len > 0) {
				socket.getOutputStream().write(inputBuffer, 0, len);
				totalSentLength += len;
				if (this.listener != null) {
					this.listener.onUpload(totalSentLength, file.length());
				}
			}else break; 
		}
		
		System.out.println("Uploading finished, wait for write header");
		socket.getOutputStream().flush();
		// Commands have no terminator or length prefix, so these pauses are the only thing
		// separating a command from the bytes after it.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// The first 46 bytes are read again from a fresh stream, so they reflect the start of the
		// file as it is now. They are sent after an updateheader command that names offset 0 and
		// length 46.
		int headerOffset = 0; // default value.
		int headerLen = 46; // default value.
		stream.close();
		stream = new FileInputStream(file);
		stream.read(inputBuffer, headerOffset, headerLen);
		stream.close();
		
		String updateHeaderCommand = "updateheader-offset=" + headerOffset + "&len=" + headerLen ;
		socket.getOutputStream().write(updateHeaderCommand.getBytes());
		socket.getOutputStream().flush();

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		socket.getOutputStream().write(inputBuffer, headerOffset, headerLen);
		socket.getOutputStream().flush();
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.out.println("update header finished");
		
		String endCommand = "end-";
		socket.getOutputStream().write(endCommand.getBytes());
		socket.getOutputStream().flush();
		
		try {
			// Waits at most 5 s. If no reply has come by then, skyUrl still holds its earlier
			// value.
			this.receiveThread.join(5000);
		} catch (InterruptedException e) {
		}
		socket.close(); // this instance's one upload is done
		System.out.println("The file is upploaded");
		return skyUrl;
	}
	
	/**
	 * Only ends the polling loop in uploadStreaming. The remaining bytes are still drained and the
	 * header is still sent.
	 */
	public void finishStream() {
		this.streamingFinished = true;
	}

	@Override
	public String upload(String filepath) throws IOException {
		String filename = filepath;
		int pos = filename.lastIndexOf("/");
		filename = filename.substring(pos + 1);
		// Only the suffix is sent, and the name becomes "xxx". For "/a/b/clip.mp4" the suffix is
		// "mp4". A name without a dot yields the whole name.
		String fileSuffix = filename.substring(filename.lastIndexOf(".") + 1);

		File file = new File(filepath);
		FileInputStream fis = new FileInputStream(file);
		long fileLength = file.length();

		// send the begin command with the file suffix and size
		String beginCommand = "begin-fileName=xxx." + fileSuffix + "&fileSize=" + fileLength;
		System.out.println("yl--- the begincommand length is " + beginCommand.length());
		socket.getOutputStream().write(beginCommand.getBytes());
        socket.getOutputStream().flush();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		byte[] inputBuffer = new byte[bufferSize];
		int len;
		long totalSentLength = 0;
		while ((len = fis.read(inputBuffer, 0, bufferSize)) > 0) {
			socket.getOutputStream().write(inputBuffer, 0, len);
			totalSentLength += len;
			System.out.println("File uploaded:" + (float)totalSentLength / fileLength);
			if (this.listener != null) {
				// Progress is a fraction. For example, 16384 of 65536 bytes gives 0.25.
				this.listener.onUpload((float)totalSentLength / fileLength);
			}
		}
		fis.close();
		System.out.println("The file is upploaded");
        socket.getOutputStream().flush();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String endCommand = "end-";
        socket.getOutputStream().write(endCommand.getBytes());
        socket.getOutputStream().flush();
		try {
			this.receiveThread.join(5000);
		} catch (InterruptedException e) {
		}
		socket.close(); // this instance's one upload is done

		return skyUrl;
	}

	@Override
	public void run() {
		byte[] bs = new byte[1024];
        while (true) {
            int readLen = 0;
            try {
                readLen = socket.getInputStream().read(bs);
                if (readLen > 0) {
                    skyUrl = new String(bs, 0, readLen);
                    break;
                }
                if (readLen < 0) // closed with no reply
                    break;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
	}

    @Override
    public void upload(String filepath, IUploaderListener listener) {

    }

    @Override
    public boolean hasTask() {
        return false;
    }

    @Override
    public void init(String taskPath) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }
}
