package com.evsanex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.database.DataGetter;
import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.utils.data.Channel;
import com.utils.thumbnails.LUpdateThumbmail;
import com.utils.thumbnails.ThumbnailID;
import com.utils.thumbnails.URLThumbnailID;

import java.util.HashSet;
import java.util.List;

/**
 * Channel list adapter. Count and items always come from mObject, the list passed to the
 * constructor.
 */
public class ChaineAdapter extends ArrayAdapter<Channel> {

	private Context activity_mcl;
	private List<Channel> mObject;
	/**
	 * These drawables are static and shared by every instance. Each new adapter resets them, so
	 * they are reloaded from the current context.
	 */
	private static Drawable read, new_img, refresh_logo, img_temp;
	private Handler mHandler;
	private DisplayMetrics mMetrics;

	/**
	 * Icons in this set show the default logo and are never decoded again. The set is handed to
	 * the decoder callback.
	 */
	private HashSet<ThumbnailID> mBrokenThumbnailIDs = new HashSet<ThumbnailID>();


	/**
	 * The two codes only need to differ from each other and from any other code sent to mHandler.
	 */
	public final static int MSG_REFRESH_ADAPTOR = 654231;
	public final static int MSG_CLEAR_ADAPTOR = 42641;

	// On instancie le constructeur et on initialise le contexte.
	public ChaineAdapter(Context context, int textViewResourceId, List<Channel> objects) {
		super(context, textViewResourceId, objects);

		activity_mcl = context; 
		read = null;
		new_img = null;
		refresh_logo = null;
		img_temp = null;
		mMetrics = new DisplayMetrics();
		mObject = objects;

		// The handler is bound to the looper of the thread that builds the adapter, so refresh and
		// clear run on that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == MSG_REFRESH_ADAPTOR) {
					notifyDataSetChanged();
				}
				if(msg.what == MSG_CLEAR_ADAPTOR) {
					clear();
				}
			}
		};
	}

	@Override
	public int getCount() {
		return mObject != null ? mObject.size() : 0;
	}

	@Override
	public Channel getItem(int position) {
		// Negative or out-of-range positions give null instead of throwing, and getView leaves
		// null items unfilled.
		return mObject != null && position < mObject.size() && position >= 0 ? mObject.get(position) : null; 
	}

	//Méthode qui fais l'inflater du XML dans la liste.
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		//Creation de la vue  partir du layout XML.
		View view = convertView;
		Channel chaine = null;

		// While the list is paused, rows are only inflated and never filled with channel data.
		if(!ChannelList.inPause) {
			//Pas de vue : on me donne une vue par defaut
			if (view == null) {
				// Caches are purged and a collection requested only when a fresh row is inflated,
				// not when a row is recycled.
				DorvaDorApplication.thumbmailService.purgeAll();
				DorvaDorApplication.thumbmailServiceImagette.purgeAll();
				System.gc();
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_chaine, parent, false);
			}

			try {
				if(position < getCount()) {
					chaine = getItem(position);
				}

				//La chaine n'est pas cache
				if(chaine != null && !chaine.isHidden()) {

					//Fonction qui permet de savoir combien de pixels fait l'ecran du portable. 
					((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
					int width = mMetrics.widthPixels;

					//Recupere le titre de la chaine
					TextView tChaine = (TextView) view.findViewById(R.id.TitreChaine);
					//Recupere l'info de la chaine
					TextView infochaine = (TextView) view.findViewById(R.id.infoChaine);
					//L'image de la chaine
					ImageView imb = (ImageView)view.findViewById(R.id.imageChaine);
					//L'image de la chaine contenant si on a deja lu une chaine ou non
					ImageView im_play = (ImageView)view.findViewById(R.id.imageChainePlay);
					//Recupere l'image de la non lecture de la chaine
					ImageView im_new= (ImageView)view.findViewById(R.id.imageChaineNew);
					//Recupere le checkBox de la chaine
					CheckedTextView check = (CheckedTextView)view.findViewById(R.id.checkBoxChaine);
					//Recupere si le cadenas existe ou pas.
					ImageView cadenas =(ImageView)view.findViewById(R.id.cadenas);

					//Traitement des icones
					if(chaine.getIcon() != null) {
						// On recupere l'icon de la chaine que l'on vas traiter
						final URLThumbnailID image = new URLThumbnailID(chaine.getIcon(), 
								64);							

						// An icon already known to be broken goes straight to the default logo.
						if (mBrokenThumbnailIDs.contains(image)) {
							if (img_temp == null) {
								img_temp = 
										getContext().getResources().getDrawable(R.drawable.ic_menu_lsp72px);
							}
							imb.setImageResource(R.drawable.ic_menu_lsp72px);
						} else {
							
							Bitmap bitmap = null;
							if (ChannelList.getThumbmailService() != null) {
								// The callback gets the broken-ID set and the refresh code. A null
								// bitmap falls back to the placeholder below.
								bitmap = ChannelList.getThumbmailService().decode(image, new LUpdateThumbmail(
										mBrokenThumbnailIDs, 
										mHandler, 
										MSG_REFRESH_ADAPTOR));
							}
							
							if (bitmap != null) {
								imb.setImageBitmap(bitmap);

								if (read == null) {
									read = 
											getContext().getResources().getDrawable(R.drawable.ic_menu_read);
								}
								im_play.setImageDrawable(read);
							} else {

								if (img_temp == null) {
									img_temp = 
											getContext().getResources().getDrawable(R.drawable.ic_menu_lsp72px);
								}
								imb.setImageDrawable(img_temp);
							}
						}
					} else {
						// Channels with no icon at all show the no-logo refresh drawable.
						if (refresh_logo == null) {
							refresh_logo = 
									getContext().getResources().getDrawable(R.drawable.channel_refresh_nologo);
						}
						imb.setImageDrawable(refresh_logo);
					}

					//Icone de nouveaute sur une chaine
					if(chaine.isNew()) {
						if (new_img == null) {
							new_img = 
									getContext().getResources().getDrawable(R.drawable.ic_notification_overlay);
						}

						im_new.setImageDrawable(new_img);
						im_new.setVisibility(ImageView.VISIBLE);
					} else {
						im_new.setVisibility(ImageView.INVISIBLE);
					}

					//cadenas de securite sur la chaine.
					if(chaine.isHasCode()) {
						cadenas.setBackgroundResource(R.drawable.ic_lock);
					} else {
						// Resource 0 removes the lock background from a recycled row.
						cadenas.setBackgroundResource(0);
					}

					//On rentre les informations et les fonctionnalits de la chaine.
					check.setChecked(chaine.isAccepted());
					//On rentre le nom de la chaine.
					tChaine.setText(chaine.getTitle());

					//Nombre d'utilisateurs enregistres
					int nbUser = DataGetter.getInstance().getNbUser();
					//Dans le cas ou il n'y a qu'un seul user
					if(nbUser == 1) {
						// With exactly one registered user, the viewer's email is left out.
						infochaine.setText(activity_mcl.getString(R.string.lchaine_par)+
								" " +
								chaine.getDirecteur());
					} else {
						//On rentre les information directeur- spectateur
						infochaine.setText(activity_mcl.getString(R.string.lchaine_par)+
								" " +
								chaine.getDirecteur()+
								" - " +
								activity_mcl.getString(R.string.lchaine_spec)+
								" : " +
								chaine.getSpectateur().getEmail());
					}

					//Dans le cas ou cette chaine a etait creee par moi
					if(chaine.isEditable()) {
						// For editable channels this replaces the text set just above.
						infochaine.setText(activity_mcl.getString(R.string.lchaine_par)+
								" " +
								activity_mcl.getString(R.string.lchaine_moi));
					}

					//Redirection vers le check box pour une chaine  possibilit de lectures/
					check.setOnClickListener(new LCheckBox(activity_mcl,chaine,check));


					//Gestion des titres pour les petit et tres gros ecran.
					if(width < 451) {
						// Screens narrower than 451 pixels get 17/12 dip text instead of 20/15.
						tChaine.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
						infochaine.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
					} else {
						tChaine.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
						infochaine.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
					}
				} else {
					((CheckedTextView) view.findViewById(R.id.checkBoxChaine)).setOnClickListener(null);
					((TextView) view.findViewById(R.id.TitreChaine)).setText("");
					((TextView) view.findViewById(R.id.infoChaine)).setText("");
				}
			} catch(Exception e) {
			} //end catch
		} else {
			
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_chaine, parent, false);
			}
		}

		return view;
	}

	@Override
	public void clear() {
		// Also forgets broken icons and drops the cached read and no-logo drawables before
		// emptying the list.
		mBrokenThumbnailIDs.clear();
		read = null;
		refresh_logo = null;
		super.clear();
	}

	/**
	 * @return the mHandler
	 */
	public Handler getmHandler() {
		return mHandler;
	}
}
