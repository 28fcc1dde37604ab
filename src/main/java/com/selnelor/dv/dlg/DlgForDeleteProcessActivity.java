/*
 * Shows a progress dialog that either deletes a list of camera files or downloads them to local
 * storage, chosen by the "progressType" extra (1 deletes, 2 downloads). findView reads the extras,
 * takes the path list from the application object and starts a worker thread. The worker posts
 * Messages to the handler, which updates the text and bar on the main thread and finally returns a
 * result or posts an EventBus event and finishes. Downloads are chained: downloadFile installs a
 * per-file listener, downloadImage reports to it, and the listener starts the next index. The
 * cancel flag, the counters and mRenameCount are shared between these steps.
 */
package com.selnelor.dv.dlg;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gku.xtugo.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.localimage.obj.MesageEvent;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.connect.DownLoadFileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 删除/下载对话框进度条
 */
public class DlgForDeleteProcessActivity extends Activity
{

	/**
	 * Views are bound in findView, which onCreate calls right after setContentView.
	 */
	private Button btnCancel;
	private TextView tvTitle;
	private TextView tvMessage;
    private static final String TAG = "DlgForProcessActivity";
	private ProgressBar mDownloadProcess;
    /**
     * Comes from the "SSID" extra and only feeds the thumbnail cache path built in the download
     * listener.
     */
    private String strSSID;
	/**
	 * Remote paths in processing order; both the worker thread and the handler read it, and it is
	 * cleared once the last result has been posted.
	 */
	private ArrayList<String> mListStrPath;
	//ID值
	private ArrayList<Integer> mListID;
	/**
	 * Collects IDs of entries whose deletion returned 0, matched to paths by index, and is handed
	 * back through the application object.
	 */
	private ArrayList<Integer> mListDeleteID = new ArrayList<Integer>();
	/**
	 * Set only when a deletion succeeds and no ID list was passed.
	 */
	private boolean bDeleteSuccess = false;
	/**
	 * Set by a cancel; the delete loop, the HTTP read loop and the file chaining each check it.
	 */
	private boolean bUndoOperate = false;
	//文件大小
	private ArrayList<Long> lengths=new ArrayList<Long>();

	//成功下载文件数
	int nSuccess = 0;
	//已处理下载文件数
	int nDownload = 0;

	/**
	 * Message codes for the handler: the delete ones carry a 1-based index or a count, the
	 * download ones carry a file index, a percentage or success and total counts.
	 */
	private static final int DELETE_PROCESS = 0x00;
	private static final int DELETE_FINISH = 0x01;
	private static final int DOWNLOAD_FINISH = 0x02;
	private static final int DOWNLOAD_CANCEL = 0x03;
	private static final int DOWNLOAD_TOTAL_PROCESS = 0x04;
	private static final int DOWNLOAD_PROCESS = 0x05;
	/**
	 * Number suffix chosen by renameFile in option 2; the download listener reads it and resets it
	 * to 0.
	 */
	private int mRenameCount;
	/**
	 * Copied from CameraParmeras.IsHeigh when a download starts; with the file size it decides
	 * whether DownLoadFileUtils is used.
	 */
	private boolean IsHeigh;
	Message message = null;
	/**
	 * Records whether the current file went through DownLoadFileUtils, so a cancel knows to
	 * disconnect it.
	 */
	private boolean IsSocket;


    /**
     * From the "option" extra, default 1; value 2 makes renameFile add a number suffix instead of
     * reusing an existing name.
     */
    private int mOption;
    /**
     * From the "progressType" extra: 1 runs deletion, 2 runs download, and any other value starts
     * nothing.
     */
    private int mProgressType;
	/*
	 * 下载结果监听
	 */
	public interface OnDownListener {	// 定义了一个监听接口
		/**
		 * Called once per file: true after the temp file is renamed, false when the file fails.
		 */
		void onListener(boolean bResult);
	}

	/**
	 * downloadFile replaces this for every file, so it always refers to the file in progress.
	 */
	public OnDownListener mOnDownListenerListener;

	public void setOnDownListenerListener(OnDownListener onDownloadListener){
        mOnDownListenerListener=onDownloadListener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);
		findView();
		// Touches outside the dialog do not close it; only the cancel button or back key can.
		setFinishOnTouchOutside(false);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel does the same as the back key.
				exitPropram();
			}
		});
	}
	/*
     * 退出程序
     */
	private boolean exitPropram() {

		// The flag is always set. In delete mode the dialog stays open, the delete loop stops
		// after the current file, and DELETE_FINISH then closes it.
		bUndoOperate = true;
		if (mProgressType==2) {
			message = handler.obtainMessage();
			message.what = DOWNLOAD_CANCEL;
			handler.sendMessage(message);
		}
		// Only download mode closes here and returns true; onKeyDown uses the false return in
		// delete mode to keep the dialog open.
		if (mProgressType == 2) {
			finish();
			return true;
		}else {
			return false;

		}
	}

	private void findView() {
		tvTitle = (TextView) findViewById(R.id.tvDialogTitle);
		tvMessage = (TextView) findViewById(R.id.tvDialogMessage);
		btnCancel = (Button) findViewById(R.id.btnDialogCancel);
		mDownloadProcess = (ProgressBar)findViewById(R.id.download_progressbar);

		// The path list lives in the application object; it is taken once and the application's
		// reference is set to null, so this activity owns it.
		Intent intent = getIntent();
		//取得文件名或ID

		mListStrPath = ((ActionCamApp) getApplication()).getPathList(); 	// 获取文件名列表
		((ActionCamApp) getApplication()).setPathList(null);

		strSSID = intent.getStringExtra("SSID");
        mProgressType =intent.getIntExtra("progressType", 1);

		Log.d("5213213", "findView:  ----------TYPE是---------   " +mProgressType);

		switch (mProgressType) {
		case 1:

			// May be null; when present it runs parallel to mListStrPath by index.
			mListID = intent
			.getIntegerArrayListExtra("nTaskIDArray");  //取得文件ID
			tvTitle.setText(R.string.deletefile_tip);
			// Clears the result state before the thread starts.
			mListDeleteID.clear();
			bDeleteSuccess = false;
			mDownloadProcess.setVisibility(View.GONE);
			// Delete mode shows the spinner and hides the horizontal bar; download mode does the
			// opposite.
			findViewById(R.id.pbDialogProgress).setVisibility(View.VISIBLE);
			StartDeleteThread();

			break;


		case 2:
			IsHeigh = CameraParmeras.IsHeigh;
			findViewById(R.id.pbDialogProgress).setVisibility(View.GONE);
            mOption = intent.getIntExtra("option", 1);
			mDownloadProcess.setVisibility(View.VISIBLE);
			tvTitle.setText(R.string.download_title);
			//开始下载
			startDownlaod();
			break;
		default:
			break;
		}
	}
	//文件删除线程
	private void StartDeleteThread()
	{
		// Deletes the paths one by one off the main thread; UI updates go only through the
		// handler.
		Thread thrd = new Thread(){

			public void run() {
				for (int i = 0; i < mListStrPath.size(); i++) {
					try {
						// Reports the 1-based position first, so index 0 shows as "1 of N" before
						// that file is deleted.
						Message message = handler.obtainMessage();
						message.what = DELETE_PROCESS;
						message.arg1 = i + 1;
						handler.sendMessage(message);
						String strpath = mListStrPath.get(i);

						// A ".LRV" entry is deleted through its ".MP4" name, e.g. "/DCIM/A.LRV"
						// becomes "/DCIM/A.MP4" (four characters dropped, four added).
						if (strpath.endsWith(".LRV")) {
							strpath = strpath.substring(0, strpath.length()-4)+".MP4";
						}
						//去除文件路径
						if (strpath.contains(G.dv.getDownloadPath())) {
							// Drops as many leading characters as the download path is long.
							strpath=strpath.substring(G.dv.getDownloadPath().length());
						}
						// Only a result of 0 counts as a successful deletion.
						int nResult = G.dv.deleteFile(strpath);
						if (nResult == 0) {
							// With an ID list the matching ID is recorded; without one only the
							// success flag is set.
							if (mListID != null)
								mListDeleteID.add(mListID.get(i));
							else
								bDeleteSuccess = true;
						}
						
						// The cancel is checked after the current file is handled, so that file's
						// deletion still completes.
						if (bUndoOperate) {

							break;
						}
					} catch (Exception e) 
					{
						// A failing path is skipped and the loop goes on to the next.
						e.printStackTrace();
					}
				}
				// arg1 carries the list size, not the number deleted, even after a cancel.
				Message message = handler.obtainMessage();
				message.what = DELETE_FINISH;
				message.arg1 = mListStrPath.size();
				handler.sendMessage(message);
				mListStrPath.clear();
			}
		};
		thrd.start();
	}
	
	/**
	 * Builds the activity result with dlgType 4; the deleted ID list travels through the
	 * application object, not the Intent.
	 */
	private void setReturnForResult(int imgPathLen)
	{
		Intent intent = new Intent();
		intent.putExtra("dlgType", 4);
		intent.putExtra("imgPathLen", imgPathLen);
		
		((ActionCamApp) getApplication()).setIntArray(mListDeleteID);
		intent.putExtra("bDeleteSuccess", bDeleteSuccess);
		setResult(RESULT_OK, intent);
	}

	//下载命令处理
	private Handler handler = new Handler() {
		// Runs on the thread that created the handler, the main thread, so it can touch views
		// posted from the worker threads.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DELETE_PROCESS:
                String strMessage  =String.format(getString(R.string.deletefile_msg2), msg.arg1, mListStrPath.size());
				tvMessage.setText(strMessage);
				break;
			case DELETE_FINISH:
				setReturnForResult(msg.arg1);
				finish();
				break;
			case DOWNLOAD_FINISH:


				// arg2 is the total and arg1 the successes: a single file shows a success or
				// failure toast, several files show "arg1 of arg2", e.g. 3 of 5.
				if (msg.arg2==1) {
					if (msg.arg1 ==1 ) {
						ToastManager.displayToast(DlgForDeleteProcessActivity.this, R.string.download_finish2);
					}else {
						ToastManager.displayToast(DlgForDeleteProcessActivity.this, R.string.download_finish_failed);
					}				}else {

						ToastManager.displayToast(DlgForDeleteProcessActivity.this, String.format(getString(R.string.download_finish), msg.arg1,msg.arg2));
				}

                Log.d("45631321", "handleMessage:  ----------------------  下载完毕");
                // Posts a download-finished event over EventBus before the dialog closes.
                MesageEvent mesage = new MesageEvent();
                mesage .setDownloadFinish(true);
                EventBus.getDefault().post(mesage);
                finish();
          		break;
			case DOWNLOAD_CANCEL:
				//停止下载			
				Log.d("7653432125", "handleMessage:  -----------------   取消下载");
				// Only socket transfers need an explicit disconnect; the HTTP loop stops by itself
				// on the cancel flag.
				if (IsSocket) {
					DownLoadFileUtils.getInstance(DlgForDeleteProcessActivity.this).disConnect();
				}
                ToastManager.displayToast(DlgForDeleteProcessActivity.this, R.string.download_cancel);
				finish();
				break;
			case DOWNLOAD_TOTAL_PROCESS:
				String strTotalMessage = "";
				// Several files show "n of total"; a single file shows a fixed message.
				if (mListStrPath.size() != 1) {
					strTotalMessage = String.format(getString(R.string.download_tip),
							msg.arg1, mListStrPath.size());
				}else{
					strTotalMessage = String.format(getString(R.string.download_message));
				}
				tvMessage.setText(strTotalMessage);
				break;
			case DOWNLOAD_PROCESS:
				// arg1 is a percentage from 0 to 100.
				mDownloadProcess.setProgress(msg.arg1);
			default:
				break;
			}
		};
	};
	//下载单个文件
	private void downloadImage(String strpathFile,String strLocal,int nIndex) {

		//文件名
		String strFileName = strpathFile.substring(strpathFile
				.lastIndexOf("/") + 1);	// 文件名
		//本地
		String strPath = null;	// 手机暂存路径
        // Downloads go into G.localUpdateDataPath; without it the file fails at once.
        if (G.localUpdateDataPath!=null) {
            strPath = G.localUpdateDataPath.getAbsolutePath() + "/";
        }
		if (strPath == null) {	// 获取不到SD卡路径
			if (mOnDownListenerListener != null) {
				// Reporting false lets the chain count this file and move on.
				mOnDownListenerListener.onListener(false);
			}
			return;
		}
		final File dirLocalFile = new File(strPath);
		dirLocalFile.mkdirs();	// SD中的文件存放目录不存在则创建
		final String strURL = strpathFile;	// 需要下载文件链接
		final String strLocalFile = strPath + strFileName;	// 需要下载到本地SD中的文件相对路径及全名
        // A ".LRV" file is saved under an MP4 name, e.g. ".../A.LRV" becomes ".../As.MP4".
        final String strPathTemp = strLocalFile.endsWith("LRV")?strLocalFile.replace(".LRV", "s.MP4"):strLocalFile;
        // Resets the bar for each new file; the only caller passes a null strLocal.
        if (strLocal ==null) {
			Message message = handler.obtainMessage();
			message.what = DOWNLOAD_PROCESS;
			message.arg1 = 0;
			handler.sendMessage(message);
		}
        // Files above 2684354560 bytes in ActionCamApp.lengths, when IsHeigh is set, go through
        // DownLoadFileUtils; that path returns at once, and progress and the rename at 100 percent
        // arrive later through its listener.
        if (ActionCamApp.lengths!=null&&
                ActionCamApp.lengths.get(nIndex)>2684354560L&&IsHeigh) {
             IsSocket=true;
            DownLoadFileUtils.getInstance(DlgForDeleteProcessActivity.this).createConnection(strURL,strPathTemp);
            DownLoadFileUtils.getInstance(DlgForDeleteProcessActivity.this).setDownloadProgressListener(new DownLoadFileUtils.OnDownloadProgressListener() {
                @Override
                public void onProgress(int percentage, File file) {
                    Message message = handler.obtainMessage();
                    message.what = DOWNLOAD_PROCESS;
                    message.arg1 = percentage;
                    handler.sendMessage(message);
                        if (percentage == 100) {
                            renameFile(strPathTemp, strLocal, file);
                        }

                }
            });
        }else {
            IsSocket=false;
            HttpURLConnection conn = null;
            InputStream inStream = null;
            BufferedOutputStream bou = null;
            try
            {
                URL url = new URL(strURL);
                conn = (HttpURLConnection)url.openConnection();
                // Connect timeout is 5 s, read timeout 6 s.
                conn.setConnectTimeout(5 * 1000);
				conn.setReadTimeout(6 * 1000);
                // Asking for identity encoding keeps the transfer uncompressed, so the byte count
                // can be compared with Content-Length.
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.setDoInput(true);
                conn.connect();

                inStream = new BufferedInputStream(conn.getInputStream());

                // Data goes to a ".TMP" file and is renamed only when complete, so a partial
                // download never carries the final name.
                File fileTemp = new File(strPathTemp + ".TMP");	// 本地临时文件
                bou = new BufferedOutputStream(
                new FileOutputStream(fileTemp));
                byte[] buffer = new byte[2048];	// 2 k bytes read from inputstream at once
                // 0 when the header is missing; the size check then fails and the file counts as
                // failed.
                long totalContent = getContentSize(conn);	// 如果是视频，则是总视频大小
                long nLocalFreeStorage = Environment.getExternalStorageDirectory().getFreeSpace();
                // When there is too little free space, an SD-card-full event is posted, the
                // listener is told the download failed and this file is not downloaded.
                if (nLocalFreeStorage < totalContent) {	// 没有空间了
                    MesageEvent event = new MesageEvent();
                    event.setSDCardFull(true);
                    EventBus.getDefault().post(event);
                    fileTemp.delete();
                    if (mOnDownListenerListener != null) {
                        mOnDownListenerListener.onListener(false);
                    }
                    return;
                }
                int len = 0;
                long accumulatedLength = 0, lastPercentage = 0;	// 已下载大小及上次进度
                int percentage = 0;				// 百分比

                while(true) {
                    // read returns -1 at end of stream, which ends the loop.
                    len = inStream.read(buffer);
                    if (len > 0) {
                        bou.write(buffer, 0, len);
                        bou.flush();
                    }
                    else {
                        break;
                    }
                    accumulatedLength += len;
                    if (strLocal ==null) {
                        // Percent of the total, e.g. 512000 of 1024000 bytes gives 50; a message
                        // goes out only when the whole percent changes, so at most about 101 per
                        // file.
                        percentage = (int) (((1.0F) * accumulatedLength / totalContent)*100);
                        if(lastPercentage != percentage)
                        {
                            Message message = handler.obtainMessage();
                            message.what = DOWNLOAD_PROCESS;
                            message.arg1 = percentage;
                            handler.sendMessage(message);
                            lastPercentage = percentage;
                        }
                    }
                    // Stops once the expected length is reached or the user cancels.
                    if (accumulatedLength >= totalContent || bUndoOperate) {	// 下载完成或已取消
                        break;
                    }
                }


                // Only an exact, non-zero byte match is kept; a cancelled or short file has its
                // temp deleted and is reported as false.
                if (accumulatedLength == totalContent && totalContent != 0) {

                    Log.d("41533213", "downloadImage:  -----重命名---------   "+strPathTemp+"    "+strLocal+"    ");
                    renameFile(strPathTemp,strLocal,fileTemp);
                }
                else {
                    if (fileTemp.exists()) {
                        fileTemp.delete();
                    }
                    if (mOnDownListenerListener != null) {
                        mOnDownListenerListener.onListener(false);
                    }
                }

                inStream.close();
                bou.close();
            }
            catch (MalformedURLException e) {e.printStackTrace();} catch (FileNotFoundException e) {
            e.printStackTrace();
            if (mOnDownListenerListener != null) mOnDownListenerListener.onListener(false);
        } catch (IOException e) {
            e.printStackTrace();
            // The partial temp file is removed on I/O errors.
            new File(strPathTemp + ".TMP").delete();
            if (mOnDownListenerListener != null) mOnDownListenerListener.onListener(false);
        }
            finally
            {
                // Closes the streams and disconnects on every path; closing an already closed
                // stream again has no effect.
                try
                {
                    if (inStream != null) {
                        inStream.close();
                    }
                    if (bou != null) {
                        bou.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
	}

	/**
	 * 重命名文件
	 * @param strPathTemp
	 */
	public void renameFile(String strPathTemp, String strLocal, File fileTemp) {
        // Outside option 2 the temp file takes the target name and a media-scan broadcast lets the
        // gallery index it.
        if (mOption !=2) {
            File fileout = new File(strPathTemp);
            fileTemp.renameTo(fileout);	// 重命名本地临时文件
            Uri uri = Uri.fromFile(fileout);
            DlgForDeleteProcessActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            HomeActivity.scanFile();
        }else {
            // Splits the name at the last dot, e.g. "/x/A.MP4" gives strType ".MP4" and strName
            // "/x/A_".
            int nIndex = strPathTemp.lastIndexOf(".");
            String strType = strPathTemp.substring(nIndex);
            String strName = strPathTemp.substring(0,nIndex)+"_";


            String strRenamePath = strPathTemp;

            if(strLocal==null){
                // Reset so that an unused suffix reads as 0 in the listener.
                mRenameCount = 0;
                File file = new File(strPathTemp);
                if (file.exists()) {
                    //当文件存在的时候，加上数字后缀
                    for (int i = 1 ; i< 100; i++) {
                        // Tries "/x/A_1.MP4" up to "/x/A_99.MP4" and keeps the first free one;
                        // when all exist, the name ends at suffix 99.
                        strRenamePath = strName+i+strType;
                        mRenameCount = i;

                        File file2 = new File(strRenamePath);
                        if (!file2.exists()) {
                            break;
                        }
                    }
                }else {
                    strRenamePath = strPathTemp;
                }
            }else {
                //直接重命名
                strRenamePath = strPathTemp;

            }

            File fileout = new File(strRenamePath);
            fileTemp.renameTo(fileout);	// 重命名本地临时文件
        }
        Log.d("downloadtag123456", "renameFile:  -------------------    返回信息");
        // Reporting true lets the listener count the success and start the next file.
        if (mOnDownListenerListener != null) {
            mOnDownListenerListener.onListener(true);
        }else{
            Log.d("downloadtag123456", "renameFile:  -------------------    没有设置监听信息");
        }
	}

	/**
	 * Header keys are scanned from index 0. A null key with no value (past the last header) ends
	 * the scan with 0; the status line, index 0 on Java SE, has a null key but a value. The
	 * "Content-Length" match is case-sensitive.
	 */
	private long getContentSize(HttpURLConnection conn) {
		// The doc comment above covers the scan; a header value that is not a number makes
		// parseLong throw.
		long totalContent = 0;
		int i = 0;
		while (true) {
			String key = conn.getHeaderFieldKey(i);
			if (key == null && conn.getHeaderField(i) == null)
				return 0;
			if ("Content-Length".equals(key)) {
				totalContent = Long.parseLong(conn.getHeaderField(i));
				break;
			}
			++i;
		}
		return totalContent;
	}

	/**
	 * One background thread starts the chain at index 0; with an empty list nothing starts and no
	 * finish message is sent.
	 */
	private void startDownlaod() {
		Thread thrd = new Thread(){

			public void run() {
				if (mListStrPath.size() > 0)
				{
					downloadFile(0);
				}
			}
		};
		thrd.start();

	}
	/**
	 * 下载文件
	 *
     */
	public void downloadFile(final int n) {

		// Shows the 1-based file number before its download starts.
		message = handler.obtainMessage();
		message.what = DOWNLOAD_TOTAL_PROCESS;
		message.arg1 = n + 1;
		handler.sendMessage(message);

		final String strpathFile = mListStrPath.get(n);

		Log.d("downloadtag123456", "downloadImage: ----------------------   开始下载    ");

		// Each file gets its own listener that captures n and the path. On the HTTP path the
		// callback and the next downloadFile run on the same thread, so files go one after
		// another.
		setOnDownListenerListener(new OnDownListener() {		// 实现接口	失败或下载完毕后回调
			@Override
			public void onListener(boolean bDownOk) {
				// Every outcome counts toward the total, so failures do not stall the finish
				// check.
				nDownload ++;
				if (bDownOk) {
					nSuccess ++;
                    String strLocal = null;
                    // Builds the thumbnail name from the remote path, e.g. "/DCIM/A.MP4" gives
                    // "A.THM"; with mRenameCount 2 in option 2 the cache name becomes "A_2.THM".
                    String thmspathRemote = strpathFile.substring(0,strpathFile.length()-4)+".THM";

                    String thmName = thmspathRemote.substring(thmspathRemote.lastIndexOf("/")+1);
                    String diskPath =  G.localUpdateDataPath.getAbsolutePath() + "/cache/"+ strSSID + "/" +
                           thmName.substring(0,thmName.length()-4)+".THM";
                    //根据文件类型选择存储到mediaPath位置
                    if (mOption ==2) {
                        //存储地址
                        if (mRenameCount==0) {
                            strLocal = G.localUpdateDataPath.getAbsolutePath() + "/cache/"+thmName;
                        }else {
                            strLocal = G.localUpdateDataPath.getAbsolutePath() + "/cache/"+thmName.substring(0,thmName.length()-4)+"_"+mRenameCount+".THM";
                        }
					}else{
                        //存储地址
                        strLocal = G.localUpdateDataPath.getAbsolutePath() + "/cache/"+thmName.substring(0,thmName.length()-4)+".THM";
                    }
                    Log.d("41533213", "onListener:  ---------------   "+diskPath+"    "+strLocal);
					// Cleared so the next file starts with no suffix.
					mRenameCount = 0;
				}
				// DOWNLOAD_FINISH is sent only when every file has been handled and the user has
				// not cancelled; after a cancel no further file is started. The list is cleared
				// after the message is posted.
				if (nDownload == mListStrPath.size() && !bUndoOperate) {
					Message message = handler.obtainMessage();
					message.what = DOWNLOAD_FINISH;
					message.arg1 = nSuccess;
					message.arg2 = mListStrPath.size();
					handler.sendMessage(message);
					mListStrPath.clear();
				}else {
					// Starts the next index only while one remains and no cancel was made.
					if (n + 1 <= mListStrPath.size() - 1 && !bUndoOperate) {
						downloadFile(n + 1);
					}
				}
			}
		});

		//将文件名和下载接口传入到下载方法中，在下载完成后回调
		downloadImage (strpathFile,null,n);
	}


	/**
	 * 文件拷贝
	 * @param sourcePath 源地址
	 * @param diskPath 存储地址
	 * @return true成功，flase 失败
	 */
	private boolean copyFile(String sourcePath,String diskPath){
		//首先判断源文件是否存在
		File sourcefile=new File(sourcePath);
		// A missing source gives false without creating the target.
		if(!sourcefile.exists()){

			return false;
		}

		int byteread=0;//读取的字节数
		InputStream in=null;
		FileOutputStream out=null;
		try {
			in=new FileInputStream(sourcePath);
			// FileOutputStream replaces any existing target content.
			out=new FileOutputStream(diskPath);
			byte[] buffer=new byte[1024];

			int alreadyReadBytes = 0;
			while((byteread=in.read(buffer))!=-1){
				alreadyReadBytes+=byteread;
				// Prints the running byte count after each chunk.
				System.out.println(alreadyReadBytes);
				out.write(buffer, 0, byteread);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any read or write error returns false; the streams are still closed in finally.
			return false;
		}
		finally{
			try{
				if(in!=null)
					in.close();
			}catch(IOException e){
				e.printStackTrace();
			}
			try{
				if(out!=null)
					out.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		return true;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// In delete mode super is skipped and false returned, so the default back handling does
		// not start and the dialog stays open while deletion goes on.
		if (keyCode == KeyEvent.KEYCODE_BACK )
		{
			if (!exitPropram()) {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
