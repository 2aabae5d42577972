package com.lanretra;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.ralranor.ModManager;
import com.alrotec.Veilleur;
import com.utils.cache.ImageId;
import com.utils.cache.ImageViewSync;
import com.utils.data.Channel;

import java.util.ArrayList;

/**
 * Shows flash entries, then commentaries, in one list, with a header row before each group. With 2
 * flashes and 3 commentaries the rows are: 0 flash header, 1-2 flashes, 3 commentary header, 4-6
 * commentaries, so getCount gives 7.
 */
public class ListcommentaryAdapter extends BaseAdapter {

	private static final int COM = 1;
	private static final int SEP = 0;
	/**
	 * COM and SEP are what getItemViewType returns, and both must stay below SIZE, because
	 * ListView expects view types from 0 to getViewTypeCount minus one.
	 */
	private static final int SIZE = 2; //nombre de type de situation

	/**
	 * A message with this code only calls notifyDataSetChanged; any other code makes handleMessage
	 * reload both lists from storage first.
	 */
	public static final int MSG_REFRESH_ADAPTOR_COMMENTARY = 604231;

	private static final int SIZE_THUMBMAIL = 80;

	private static Drawable img_temp;

	//listeCommentary
	private ArrayList<Commentary> listcom=null;
	private ArrayList<Commentary> listflash=null;



	/**
	 * Set to 1 when listflash has entries and 0 otherwise. It is also forced to 1 when both lists
	 * are empty, so getCount returns 1. It counts the flash header row and shifts the commentary
	 * positions.
	 */
	private int existflash;//est ce que dans la liste est ce qu'il y a des message flash

	/**
	 * Set to 1 when listcom has entries and 0 otherwise; it counts the commentary header row.
	 */
	private int existcom;
	private Context ctx;


	// imageid
	private ArrayList<ImageId> listOfImageId;

	/**
	 * Index-aligned with listflash, as listOfImageId is with listcom; getView reads the icon at
	 * the same index as the entry.
	 */
	private ArrayList<ImageId> listOfImageIdflash;



	/**
	 * Permet de rafraichir la liste des com
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if(msg.what != MSG_REFRESH_ADAPTOR_COMMENTARY) {
				listcom = SerializationCommentary.deserialiser(ctx);
				listflash = SerializationFlash.deserialiser(ctx);

				existflash=1;
				existcom=1;

				if(listcom.isEmpty())
				{
					existcom--;
				}
				if(listflash.isEmpty())
				{
					existflash--;
				}

				if(listcom.isEmpty() && listflash.isEmpty())
				{
					existflash=1;
				}

			}

			// Reached in both branches, so the image ids are also rebuilt from any lists that were
			// just loaded.
			notifyDataSetChanged();

		}

	};


	/**
	 * Constructeur de l'adaptateur pour la liste des commentaires
	 */
	public ListcommentaryAdapter(ArrayList<Commentary> listflash,  ArrayList<Commentary> listcommies, Context connext) {
		// Null lists are replaced by empty ones, so size() and the loops below never see null.
		if(listcommies==null) listcommies =new ArrayList<Commentary>();
		if(listflash==null) listflash = new ArrayList<Commentary>();

		this.listcom = listcommies;
		this.listflash = listflash;

		existflash = 1;
		existcom=1;

		if(listcommies.isEmpty())
		{
			existcom--;
		}
		if(listflash.isEmpty())
		{
			existflash--;
		}

		// When both lists are empty, only row 0 remains, and getItem gives the no-data text for
		// it.
		if(listcommies.isEmpty() && listflash.isEmpty())
		{
			existflash=1;
		}

		this.ctx = connext;
		img_temp = null;

		//On recupere l'id des images

		listOfImageId = new ArrayList<ImageId>();
		for (Commentary com : listcommies) {
			String icon = null;
			// The first channel with the entry's channel id supplies the icon. With no match the
			// empty string is used, so every entry still gets an ImageId and the indexes stay
			// aligned.
			for (Channel chan : DorvaDorApplication.getLignechaine()) {
				if(chan.getId().equals(com.getChannelid())) { icon = chan.getIcon(); break; }
			}
			if(icon==null) icon="";
			listOfImageId.add(new ImageId(icon, SIZE_THUMBMAIL, true, null, 0.4d, 0.4d));
		}


		listOfImageIdflash = new ArrayList<ImageId>();
		for (Commentary com : listflash) {
			String icon = null;
			for (Channel chan : DorvaDorApplication.getLignechaine()) {
				if(chan.getId().equals(com.getChannelid())) { icon = chan.getIcon(); break; }
			}
			if(icon==null) icon="";
			listOfImageIdflash.add(new ImageId(icon, SIZE_THUMBMAIL, true, null, 0.4d, 0.4d));
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// After the framework notification, both image-id lists are rebuilt, because handleMessage
		// may have replaced the lists with ones of a different length.
		super.notifyDataSetChanged();

		listOfImageId = new ArrayList<ImageId>();
		for (Commentary com : listcom) {
			String icon = null;
			for (Channel chan : DorvaDorApplication.getLignechaine()) {
				if(chan.getId().equals(com.getChannelid())) { icon = chan.getIcon(); break; }
			}
			if(icon==null) icon="";
			listOfImageId.add(new ImageId(icon, SIZE_THUMBMAIL, true, null, 0.4d, 0.4d));
		}


		listOfImageIdflash = new ArrayList<ImageId>();
		for (Commentary com : listflash) {
			String icon = null;
			for (Channel chan : DorvaDorApplication.getLignechaine()) {
				if(chan.getId().equals(com.getChannelid())) { icon = chan.getIcon(); break; }
			}
			if(icon==null) icon="";
			listOfImageIdflash.add(new ImageId(icon, SIZE_THUMBMAIL, true, null, 0.4d, 0.4d));
		}
	}

	@Override
	public int getCount() {
		return listcom.size() + listflash.size() + existcom + existflash;
	}

	@Override
	public Object getItem(int position) {
		// This only happens when both lists are empty, since existflash is then 1 and existcom is
		// 0.
		if (getCount() == 1) return ctx.getString(R.string.nodatacommentary);
		// Position 0 is the flash header only when flashes exist. Otherwise the header at position
		// 0, or at listflash.size()+1, reads commentary.
		if (getItemViewType(position)==SEP) return ((position==0) & (existflash==1))?ctx.getString(R.string.flash):ctx.getString(R.string.commentary);
		// Commentary rows subtract the flash rows and both headers, so with 2 flashes position 4
		// gives 4-1-1-2 = 0. Flash rows only drop their header: position 1 gives 0. With no
		// flashes, position 1 gives 1-0-1-0 = 0.
		return position>listflash.size()?position-existflash-existcom-listflash.size():position-existflash;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return SIZE;
	}

	@Override
	public int getItemViewType(int position) {
		// With no flashes existflash is 0, so only position 0 is a header, and it titles the
		// commentaries.
		return (position==0 || (existflash==1 && position == listflash.size()+1)) ? SEP : COM;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows are disabled so they cannot be selected.
		return getItemViewType(position)==COM;
	}


	private boolean canDisplayCommentary() {
		return true;
	}


	/**
	 * Permet de mettre en forme les vues dans la liste
	 */
	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		View view = v;

		int type = getItemViewType(pos);

		if (view == null) {
			// init a new instance
			LayoutInflater inflater = LayoutInflater.from(ctx);
			// Since getViewTypeCount returns 2, a recycled view always has the layout of its own
			// type.
			view = inflater.inflate(type == COM ? R.layout.list_item_commentary : R.layout.separator, parent, false);

			view.setClickable(true);
			view.setFocusable(true);
			view.setBackgroundResource(android.R.drawable.list_selector_background);
		}

		try {
		if (type == COM) {

			// The cast holds because getItem returns an Integer index for every COM row.
			int poslist = (Integer) getItem(pos);
			Commentary cm;
			// Rows past listflash.size() are commentaries; the same test picks the matching
			// image-id list.
			if (pos > listflash.size()) cm = listcom.get(poslist);
			else cm = listflash.get(poslist);

			ImageId imageid;
			if (pos > listflash.size()) imageid = listOfImageId.get(poslist);
			else imageid = listOfImageIdflash.get(poslist);


			// canDisplayCommentary returns true, so this condition depends only on the position.
			if(pos > listflash.size() && canDisplayCommentary())
			{
				ImageViewSync imb = (ImageViewSync) view.findViewById(R.id.imcommentary);

				TextView t = (TextView) view.findViewById(R.id.text_title_com);
				String title = ctx.getString(R.string.livePlaySlaveFrom)+" "+cm.getFrom();
				if(cm.getTo()!=null && !cm.getTo().equals("")) title+=" "+ctx.getString(R.string.livePlaySlaveTo)+" "+cm.getTo();

				t.setText(title);

				TextView comText = (TextView) view.findViewById(R.id.text_com_com);
				comText.setText(cm.getMessage());

				//mise en place d'une variable pour notifier celui qui clique sur le message cela evitera d'avoir un mapping
				final Commentary commentary = cm;



				String idBd = null;


				// There is no break here, so when several channels share the id the last one gives
				// idBd. It stays null if none matches and is passed into the intent as it is.
				for (Channel chan : DorvaDorApplication.getLignechaine()) {
					if (chan.getId().equals(cm.getChannelid())) {
						idBd = chan.getIdOfBD();
					}
				}

				final String my_idInBd = idBd;
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//verifier que c'est une chainne active
						if (checkChannelActivated(commentary.getChannelid())) {
							// Only a channel that is found and accepted opens Veilleur. Mode 604
							// is both put in the intent and set as the current module, and the
							// image id is passed as well.
							Intent veilleur = new Intent(ctx, Veilleur.class);
							veilleur.putExtra("information_To_Display", true);
							veilleur.putExtra("IdChannelDebut", my_idInBd);
							veilleur.putExtra("IdshowDebut", commentary.getShowid());
							veilleur.putExtra("IdpictDebut", commentary.getImageid());

							veilleur.putExtra("modeSelection", 604);
							ModManager.setCurrentModule(604);
							ctx.startActivity(veilleur);
						}
					}
				});

				imb.setImageId(imageid,true, R.drawable.ic_menu_lsp72px);

				return view;
			}
			else
			{
				//nous sommes dans le cas ou nous devons afficher un flash
				ImageViewSync imb = (ImageViewSync) view.findViewById(R.id.imcommentary);
				String idBd = null;


				String channel_name="";
				String director="";

				// For flash rows, the channel title and director replace the message text; they
				// stay empty strings if no channel matches.
				for (Channel chan : DorvaDorApplication.getLignechaine()) {
					if (chan.getId().equals(cm.getChannelid())) {
						idBd = chan.getIdOfBD();
						channel_name = chan.getTitle();
						director = chan.getDirecteur();
					}
				}

				TextView t = (TextView) view.findViewById(R.id.text_title_com);
				String title = ctx.getString(R.string.livePlaySlaveFrom)+" "+director;

				t.setText(title);

				TextView tmessag = (TextView) view.findViewById(R.id.text_com_com);


				String my_mess = ctx.getString(R.string.commentary_flash_p1) +" "+channel_name +" "+ ctx.getString(R.string.commentary_flash_p2);
				tmessag.setText(my_mess);

				//mise en place d'une variable pour notifier celui qui clique sur le message cela evitera d'avoir un mapping
				final Commentary commentary = cm;

				final String my_idInBd = idBd;
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (checkChannelActivated(commentary.getChannelid())) {
							Intent veilleur = new Intent(ctx, Veilleur.class);
							veilleur.putExtra("information_To_Display", true);
							veilleur.putExtra("IdChannelDebut", my_idInBd);
							veilleur.putExtra("IdshowDebut", commentary.getShowid());

							// Flash rows open the same activity in mode 601 and pass no image id.
							veilleur.putExtra("modeSelection", 601);
							ModManager.setCurrentModule(601);
							ctx.startActivity(veilleur);
						}
					}
				});

				imb.setImageId(imageid,true, R.drawable.ic_menu_lsp72px);

				return view;
			}


		} else {
			// For header rows getItem returns the header text, or the no-data text when both lists
			// are empty.
			String text = (String)getItem(pos);
			TextView tv = (TextView) view.findViewById(R.id.textseparator);
			tv.setText(text);
		}
		}
		catch (Exception e)
		{
			// Any failure is printed, and the view, possibly only partly filled, is still returned
			// so the list keeps drawing.
			e.printStackTrace();
		}

		// return view
		return view;
	}


	/**
	 * Permet de verifier si une chaine est active
	 */
	private boolean checkChannelActivated(String chanID) {
		Channel tmp_chan = null;

		// As in getView, the last channel with the id is kept.
		for (Channel chan : DorvaDorApplication.getLignechaine()) {
			if (chan.getId().equals(chanID)) {
				tmp_chan = chan;
			}
		}

		// A channel missing from the list and one present but not accepted show different toasts.
		// Both return false, which stops the click from opening anything.
		if (tmp_chan == null) {
			Toast tt = Toast.makeText(ctx, ctx.getString(R.string.comment_no_chan_activated), Toast.LENGTH_LONG);
			tt.show();
			return false;
		} else {
			if (!tmp_chan.isAccepted()) {
				Toast tt = Toast.makeText(ctx, ctx.getString(R.string.comment_no_chan_activated_p1) + " " + tmp_chan.getTitle() + " " + ctx.getString(R.string.comment_no_chan_activated_p2), Toast.LENGTH_LONG);
				tt.show();
				return false;
			}
		}
		return true;
	}

}
