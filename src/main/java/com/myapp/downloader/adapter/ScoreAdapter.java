/*
 * Binds PlayStats to list_song_2 score rows. getView reuses a recycled row's ScoreViewHolder and
 * starts an avatar load through the shared ImageFetcher. It then picks a grade icon from the rank
 * string and formats the score, combo, enabled mods and hit counts, plus accuracy in mode 0 only.
 * setMode changes only rows bound after the call.
 */
package com.myapp.downloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.myapp.downloader.R;
import com.myapp.downloader.bean.PlayStats;
import com.myapp.downloader.bean.Rank;
import com.myapp.downloader.util.ImageFetcher;
import com.myapp.downloader.util.AndroidUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * List adapter for score rows; every element of items must be a PlayStats, since getItemId and
 * getView cast it.
 */
public final class ScoreAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	 /**
	  * loadImage replaces any earlier request for the same ImageView, so a recycled cover is never
	  * set by the previous row's load.
	  */
	 private ImageFetcher imageLoader;
	    private ArrayList items;
	    private Context context;
	    /**
	     * Defaults to 0, the only value for which getView computes accuracy; any other value
	     * blanks the accuracy text.
	     */
	    private int mode;
		
	public ScoreAdapter(Context context, ArrayList items,ImageFetcher imageLoader){
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}
	
	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * The row id is the player's user id, the same value used in the avatar image path.
	 */
	@Override
	public final long getItemId(int position) {
		PlayStats item = (PlayStats)items.get(position);
		return item.getUserId();
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		
		ScoreViewHolder holder;

		// Rows are recycled, so the holder kept in the tag avoids repeated findViewById calls.
		// Every field below must be set on each bind, or an old row's data stays visible.
		if (view == null) {
			view = inflater.inflate(R.layout.list_song_2, parent, false);
			holder = new ScoreViewHolder();
			holder.rankIcon = (ImageView) view.findViewById(R.id.icon);
			holder.title = (TextView) view.findViewById(R.id.title);
			// The score, mods, accuracy and counts views come from the ids hp, mod, ac and count
			// in list_song_2.
			holder.score = (TextView) view.findViewById(R.id.hp);
			holder.mods = (TextView) view.findViewById(R.id.mod);
			holder.accuracy = (TextView) view.findViewById(R.id.ac);
			holder.counts = (TextView) view.findViewById(R.id.count);
			holder.artist = (TextView) view.findViewById(R.id.artist);
			holder.position = (TextView) view.findViewById(R.id.position);
			holder.cover = (ImageView) view.findViewById(R.id.cover);
			
			view.setTag(holder);
		} else {
			holder = (ScoreViewHolder) view.getTag();
		}
		
		PlayStats item = (PlayStats)items.get(position);
		
		
		// The URL joins the user id and getYearWeekString() with an underscore. The whole URL keys
		// ImageFetcher's caches, so a new suffix means a new cache entry and a fresh download.
		imageLoader.loadImage("http://a.ppy.sh/"+item.getUserId()+"_"+AndroidUtils.getYearWeekString()+".png", holder.cover);
		
		// Enum.valueOf throws IllegalArgumentException for a string that names no Rank constant,
		// and NullPointerException for null.
		Rank rank = Rank.valueOf(item.getRank());
		// If Rank has a constant with no case here, the icon keeps whatever image the recycled row
		// had.
		switch(rank){
		
		case A:holder.rankIcon.setImageResource(R.drawable.grade_a);break;
		case B:holder.rankIcon.setImageResource(R.drawable.grade_b);break;
		case C:holder.rankIcon.setImageResource(R.drawable.grade_c);break;
		case D:holder.rankIcon.setImageResource(R.drawable.grade_d);break;
		case S:holder.rankIcon.setImageResource(R.drawable.grade_s);break;
		case X:holder.rankIcon.setImageResource(R.drawable.grade_x);break;
		case SH:holder.rankIcon.setImageResource(R.drawable.grade_sh);break;
		case XH:holder.rankIcon.setImageResource(R.drawable.grade_xh);break;}
		
		holder.title.setText(item.getPlayerName());
		// US format always groups digits with commas, whatever the device locale. For example,
		// 1234567 becomes "1,234,567".
		NumberFormat f = NumberFormat.getNumberInstance(Locale.US);
		// The combo is appended unformatted, so 1234567 points at combo 850 reads "Score:
		// 1,234,567 (850x)".
		holder.score.setText("Score: "+f.format(item.getScore())+" ("+item.getMaxCombo()+"x)");
		// mod gathers full names for the counts line, and simpleModString gathers short codes for
		// the mods view. Both end with a comma until it is trimmed below.
		String mod = "";
		String simpleModString = "";
		// Each set bit adds one mod name. Zero gives "None" for the long list and leaves the short
		// list empty.
		int modnumber = item.getEnabledMods();
		
		//拼modString
		if(modnumber == 0)
			mod = "None";
		else{
			// Bits are tested from low to high, which fixes the listing order. For example, 24
			// (8+16) ends as "Hidden,HardRock" and "HD,HR".
			if((modnumber & 1 )==1){
				mod +="NoFail,";
				simpleModString+="NF,";
			}
			if((modnumber & 2 )==2){
				mod +="Easy,";
				simpleModString+="EZ,";
			}
			if((modnumber & 4 )==4){
				mod +="NoVideo,";
				simpleModString+="NV,";
			}
			if((modnumber & 8 )==8){
				mod +="Hidden,";
				simpleModString+="HD,";
			}
			if((modnumber & 16 )==16){
				mod +="HardRock,";
				simpleModString+="HR,";
			}
			if((modnumber & 32 )==32){
				mod +="SuddenDeath,";
				simpleModString+="SD,";
			}
			if((modnumber & 128 )==128){
				mod +="Relax,";
				// Relax has no short code, so its full name appears in both strings; Autoplay and
				// Autopilot work the same way.
				simpleModString+="Relax,";
			}
			if((modnumber & 256 )==256){
				mod +="HalfTime,";
				simpleModString+="HT,";
			}
			
			// Bit 512 takes priority over bit 64. For example, 576 (512+64) shows only
			// Nightcore/NC and never DoubleTime.
			if((modnumber & 512 )==512){
				mod +="Nightcore,";
				simpleModString+="NC,";
			}
			else if((modnumber & 64 )==64){
				mod +="DoubleTime,";
				simpleModString+="DT,";
			}
			
			if((modnumber & 1024 )==1024){
				mod +="Flashlight,";
				simpleModString+="FL,";
			}
			if((modnumber & 2048 )==2048){
				mod +="Autoplay,";
				simpleModString+="Autoplay,";
			}
			
			if((modnumber & 4096 )==4096){
				mod +="SpunOut,";
				simpleModString+="SO,";
			}
			
			if((modnumber & 8192 )==8192){
				mod +="Autopilot,";
				simpleModString+="Autopilot,";
			}
			
			if((modnumber & 16384 )==16384){
				mod +="Perfect,";
				simpleModString+="PF,";
			}
			if((modnumber & 32768)==32768){
				mod +="key4,";
				simpleModString+="4k,";
			}
			if((modnumber & 65536)==65536){
				mod +="key5,";
				simpleModString+="5k,";
			}
			if((modnumber & 131072)==131072){
				mod +="key6,";
				simpleModString+="6k,";
			}
			if((modnumber & 262144)==262144){
				mod +="key7,";
				simpleModString+="7k,";
			}
			if((modnumber & 524288)==524288){
				mod +="key8,";
				simpleModString+="8k,";
			}
			
			if((modnumber& 1048576)==1048576){
				mod +="FadeIn,";
				simpleModString+="FI,";
			}
			if((modnumber& 2097152)==2097152){
				mod +="Random,";
				simpleModString+="RD,";
			}
			if((modnumber & 4194304)==4194304){
				mod+="LastMod,";
				simpleModString+="LM,";
			}
			// Drops the trailing comma. The length check covers values whose set bits match none
			// of the tests above, which leave the string empty.
			if(mod.length()>0)
				mod = mod.substring(0, mod.length()-1);
			
			if(simpleModString.length()>0)
				simpleModString = simpleModString.substring(0, simpleModString.length()-1);
		}
		
		// One-based rank.
		holder.position.setText("#"+(position+1));
		holder.mods.setText(simpleModString);
		
		// The blank branch is needed because a recycled row would otherwise keep an old accuracy.
		switch(mode){
		case 0:
			
			// For example, 300:90 and 100:10 give 28000/30000, shown as 93.33%. The double cast
			// prevents integer division, and all-zero counts give NaN.
			double accuracy = (double)(50*item.getCount50()+100*item.getCount100()+300*item.getCount300())/((item.getCount50()+item.getCount100()+item.getCount300()+item.getCountMiss())*300);
			// String.format rounds half-up to two places. No Locale is passed, so the decimal
			// separator follows the device locale, unlike the score's grouping.
			holder.accuracy.setText(String.format("%.2f%%",(100.0*accuracy)));
		break;
		default:
			holder.accuracy.setText("");
		break;
		
		}
		
		
		// Uses the full mod names. When the set bits match none of the tests, this line ends in
		// "Mod:" with nothing after it.
		holder.counts.setText("300:"+item.getCount300()+"  100:"+item.getCount100()+ "  50:"+item.getCount50()+"  Miss:"+item.getCountMiss()+"    Mod:"+mod);
		
		// The date goes into the view held as artist.
		holder.artist.setText(item.getDate());
		
		return view;
	}
}
