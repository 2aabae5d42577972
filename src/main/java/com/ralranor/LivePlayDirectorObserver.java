package com.ralranor;

import java.util.ArrayList;

public class LivePlayDirectorObserver {

	private static LivePlayDirectorObserver instance = null;
	
	//message envoyés par un slave à son slave sans en parler au serveur
	private  String mFirstMessage;
	
	private  String mMessage;
	private  String mSender;
	private  ArrayList<String> mListOfdevicesID;
	private ArrayList<String> mListOfMessage;
	private  int x,y;
	private String redirectSlaveID;
	
	/**
	 * The constructor stores itself in instance, so getInstance only needs to call it.
	 */
	private LivePlayDirectorObserver(){
		instance = this;
		mMessage = null;
		mSender = null;
		mListOfdevicesID = new ArrayList<String>();
		mListOfMessage = new ArrayList<String>();
		x = 0;
		y = 0;
	}
	
	public static LivePlayDirectorObserver getInstance(){
		if (instance == null){
			new LivePlayDirectorObserver();
		}
		return instance; 
	}
	
	/**
	 * <p>
	 * Cette fonction est appelé par le service qui communique avec le serveur.
	 * Elle le prévient qu'un message a été envoyé.
	 * </p>
	 * 
	 * @param sender
	 * 			la personne notifiant le service.
	 * @param message
	 * 			le message envoyé
	 */
	
	public synchronized void setMessage(String message, int x, int y, String sender){
		// A null message clears the history. Any other message is appended. Sender, x and y are
		// overwritten on every call.
		if (message == null){
			mListOfMessage.clear();
		}else{
			mListOfMessage.add(message);
		}
		// Cleared so that a redirect from an earlier slave-to-slave message does not carry over to
		// this one.
		redirectSlaveID = null;
		mMessage = message;
		mSender = sender;
		this.x = x;
		this.y = y;		
	}
	
	public String getmFirstMessage() {
		return mFirstMessage;
	}

	/**
	 * Writes the same x and y as setMessage, so getX and getY return whichever call came last.
	 */
	public void setmFirstMessage(String mFirstMessage, int x, int y) {
		this.mFirstMessage = mFirstMessage;
		this.x = x;
		this.y = y;
	}

	/**
	 * <p>
	 * Cette fonction est appelé par le service qui communique avec le serveur.
	 * Elle le prévient qu'un message a été envoyé par un slave à un autre slave
	 * sans en parler au serveur
	 * </p>
	 * 
	 * @param sender
	 * 			la personne notifiant le service.
	 * @param message
	 * 			le message envoyé
	 */
	public synchronized void setMessage(String message,int x, int y,String redirectSlave, String sender){
		// A null message clears the history. Otherwise the message is appended and the redirect
		// target is recorded.
		if (message == null){
			mListOfMessage.clear();
		}else{
			mListOfMessage.add(message);
		}
		redirectSlaveID = redirectSlave;
		mSender = sender;
		mMessage = message;
		this.x = x;
		this.y = y;
		
	}
	
	
	/**
	 * <p>
	 * Cette fonction permet de récupérer le dernier message envoyé par
	 * le serveur.
	 * </p>
	 * 
	 * @return mMessage
	 * 				Le dernier message envoyé par le seveur
	 */
	public synchronized String getMessage(){
		return mMessage;
	}
	
	/**
	 * Returns the live list rather than a copy, so changes by the caller affect this observer.
	 */
	public synchronized ArrayList<String> getListOfdevicesID(){
		return mListOfdevicesID;
	}
	
	public synchronized void  clearListOfdevicesID(){
		mListOfdevicesID.clear();
	}
	
	public synchronized int getX(){
		return x;
	}
	
	public synchronized int getY(){
		return y;
	}

	public String getRedirectSlaveID() {
		return redirectSlaveID;
	}

	public String getSender() {
		return mSender;
	}
	
	
	
}
