package com.alrotec;

import android.content.Context;
import android.os.Environment;

import com.dorvador.Couple;
import com.dorvador.DorvaDorApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * Background thread that saves each show's pictures to external storage and skips files that are
 * already there. The constructor starts it.
 */
public class DownloadImgTask extends Thread
{
	/**
	 * This flag is static, so a new task clears it for every instance.
	 */
	public static boolean isFinished = false;
	
	private ArrayList<ArrayList<String>> mListOfPicutresID;
	private ArrayList<ArrayList<Couple<String, String>>> mListOfPicutres;
	private ArrayList<String> mListOfShow;
	private int currentShow = -1;
	private Context mCtx;
	
	public DownloadImgTask(Context ctx, ArrayList<ArrayList<Couple<String, String>>> listOfPicutres, ArrayList<ArrayList<String>> listOfPicutresID, ArrayList<String> listOfShow, boolean isChannelEditable)
	{
		super("Download Images in Background");
		isFinished = false;	
		mIsChannelEditable = isChannelEditable;
		mListOfPicutres = listOfPicutres;
		mListOfPicutresID = listOfPicutresID;
		mListOfShow = listOfShow;
		currentShow = -1;
		mCtx = ctx;
		
		start();
	}

	public void run() 
	{
		downloadImages();
	}
	
	@SuppressWarnings("deprecation")
	private void downloadImages()
	{
		// Keeps looping until storage and network are both available.
		while(!isFinished)
		{
			try
			{
				if(DorvaDorApplication.isSdPresent() && DorvaDorApplication.isOnline(mCtx) && !DorvaDorApplication.isSDFull())
				{
					String path=Environment.getExternalStorageDirectory().toString();
					
					int position = 0;
					// currentShow only increases, so once every show is walked getNextShow keeps
					// returning null.
					String[] nextShow = getNextShow();
					while(!isFinished && nextShow != null && !ScreenSaver.isStoped
							&& DorvaDorApplication.isOnline(mCtx) && DorvaDorApplication.isSdPresent() && !DorvaDorApplication.isSDFull())
					{
						if(nextShow == null ||
								mListOfShow == null || 
								currentShow < 0 || 
								currentShow >= mListOfShow.size() ||
								mListOfShow.size() == 0 ||
								mListOfPicutresID.isEmpty() ||
								currentShow >= mListOfPicutresID.size() ||
								position >= nextShow.length)
							continue;
						
						
						String address = nextShow[position];
						if(address.contains("lspp://"))
						{
							position++;
							if(position >= nextShow.length)
							{
								position = 0;
								nextShow = getNextShow();
							}
							continue;
						}
						
						if(nextShow.length > 0 &&
								currentShow < mListOfPicutresID.size() && 
								position < nextShow.length &&
								mListOfPicutresID.get(currentShow).size() > 0 && 
								position < mListOfPicutresID.get(currentShow).size())
						{
							
						
							DorvaDorApplication.createShowFolder(mListOfShow.get(currentShow), !mIsChannelEditable);
							// An address with no dot makes substring throw, which ends the thread
							// through the catch below.
							String extension = address.substring(address.lastIndexOf("."),address.length());
							// The file is named after the picture ID at the same position, not
							// after the address.
							File file=new File(path+"/DorvaDor/shows"+"/"+mListOfShow.get(currentShow),mListOfPicutresID.get(currentShow).get(position)+extension);
							
							if(!file.exists())
							{
								DorvaDorApplication.saveOnSDCardHTTPFile(address, file);
							}							
						}
						
						position++;
						if(position >= nextShow.length)
						{
							position = 0;
							nextShow = getNextShow();
						}
					}
				}
			}
			catch (Exception e) 
			{
				// Any exception stops this instance and every other one.
				isFinished = true;
			}
		}
	}
	
	private synchronized String[] getNextShow()
	{
		String[] tmp = null;
		if(mListOfPicutres != null && mListOfShow != null)
		{
			currentShow++;
			if(currentShow >= 0 && currentShow < mListOfPicutres.size())
			{
				tmp = new String[mListOfPicutres.get(currentShow).size()];
				for(int i = 0; i < mListOfPicutres.get(currentShow).size(); i++)
				{
					// getVal1 of each Couple is the address to download.
					tmp[i] = mListOfPicutres.get(currentShow).get(i).getVal1();
				}
			}
		}
		
		return tmp;
	}
	
	public void stopThread()
	{
		isFinished = true;
	}
	
	private boolean mIsChannelEditable;
}
