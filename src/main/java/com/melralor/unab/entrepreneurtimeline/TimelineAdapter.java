/*
 * Feeds a RecyclerView with timeline items of several kinds, choosing a rounded, colored card
 * layout for each item type and filling it from a TimelineVO. The backing list can hold more items
 * than are displayed: getItemCount reports listShowSize, not the list size, so items appended with
 * add(item, false) stay hidden until setItemCount raises the count. Each mutator changes the list
 * and then sends the matching RecyclerView notification, and updateByPubDate keeps new items in
 * newest-first order by publication date. A sentinel item with id and type "loading" serves as a
 * loading row after the shown items, and clicks go to one registered listener together with the
 * row's adapter position.
 */
package com.melralor.unab.entrepreneurtimeline;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.entrepreneurtimeline.Model.TimelineVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Full backing list; only the first listShowSize entries are displayed, and the rest wait for
     * setItemCount.
     */
    private List<TimelineVO> timelineList = new ArrayList<>();
    /**
     * Number of rows displayed. It must not exceed timelineList.size(), since binding and the
     * view-type lookup index the list by position.
     */
    private int listShowSize = 0;

    private OnItemClickListener listener;

    /**
     * Stable ids let RecyclerView match rows across data changes through getItemId instead of by
     * position.
     */
    public TimelineAdapter() {
        setHasStableIds( true );
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, so items with equal hashes share an id.
        return timelineList.get(position).hashCode();
    }

    @Override
    public TimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        GradientDrawable shape;

        // One new drawable per row. Each content type sets a rectangle with 40 px corners and its
        // own fill color, and job offers and news also get a 2 px border.
        shape =  new GradientDrawable();
        int layoutId = 0;
        switch( viewType ) {
            case TimelineConstants.TYPE_AGENDA:
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setColor( ContextCompat.getColor(parent.getContext(), R.color.agenda_bg ) );
                shape.setCornerRadius(40F);

                layoutId = R.layout.timeline_single_view_agenda;
                break;
            case TimelineConstants.TYPE_CHALLENGE:
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setColor( ContextCompat.getColor(parent.getContext(), R.color.challenges_bg ) );
                shape.setCornerRadius(40F);

                layoutId = R.layout.timeline_single_view_challenge;
                break;
            case TimelineConstants.TYPE_GUIDE:
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setColor( ContextCompat.getColor(parent.getContext(), R.color.guide_bg ) );
                shape.setCornerRadius(40F);

                layoutId = R.layout.timeline_single_view_guide;
                break;
            case TimelineConstants.TYPE_JOB_OFFER:
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setColor( ContextCompat.getColor(parent.getContext(), R.color.job_offer_bg ) );
                shape.setStroke(2, parent.getContext().getResources().getColor(R.color.job_offer_bg_stroke));
                shape.setCornerRadius(40F);

                layoutId = R.layout.timeline_single_view_joboffer;
                break;
            case TimelineConstants.TYPE_NEWS:
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setColor( ContextCompat.getColor(parent.getContext(), R.color.news_bg ) );
                shape.setStroke(2, parent.getContext().getResources().getColor(R.color.s_red));
                shape.setCornerRadius(40F);

                layoutId = R.layout.timeline_single_view_news;
                break;
            case TimelineConstants.TYPE_TIPS:
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setColor( ContextCompat.getColor(parent.getContext(), R.color.tips_bg ) );
                shape.setCornerRadius(40F);

                layoutId = R.layout.timeline_single_view_tips;
                break;
            case TimelineConstants.TYPE_LOADING:
                // The loading row leaves the shape unconfigured, so it still gets a fresh default
                // drawable as its background.
                layoutId = R.layout.entrepreneur_timeline_loading_view_p_style1;
                break;
        }

        // A type with no layout case, such as -1, gets an empty row instead of an inflated layout.
        view = layoutId == 0 ? new View( parent.getContext() ) : LayoutInflater.from( parent.getContext() ).inflate( layoutId, parent, false );
        // Applied to every row, including the empty fallback row.
        view.setBackgroundDrawable(shape);

        // The holder looks up only the child views of this view type.
        final TimelineViewHolder viewHolder = new TimelineViewHolder( view, viewType );

        view.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the holder's current adapter position rather than the one at creation, so
                // the value stays right after inserts and removals; it can be
                // RecyclerView.NO_POSITION (-1) while the row is being removed.
                listener.onItemClick(view, viewHolder.getAdapterPosition() );
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branching on the holder's own type means the fields used below were looked up for this
        // layout; loading and unknown types bind nothing.
        final TimelineViewHolder viewHolder = (TimelineViewHolder)holder;
        int typeView = viewHolder.getItemViewType();
        //  Timeline element data
        TimelineVO current = timelineList.get( position );

        String count = current.getCount();
        String pubDate = current.getPubDate();

        // Input dates use the year-month-day pattern with seconds, and the shown text puts the day
        // first and drops the seconds. Both formatters use the default locale and time zone.
        SimpleDateFormat formatE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat getFormatE = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // Falls back to the raw publication date when it cannot be reformatted
        String pubdateFinal = pubDate;

        try {
            pubdateFinal = getFormatE.format(formatE.parse( current.getPubDate() ));
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        switch ( typeView ){
            case TimelineConstants.TYPE_AGENDA:

                viewHolder.adate_day.setText(current.getAgendaDay());
                viewHolder.adate_month.setText(current.getAgendaMonth());
                viewHolder.atitle.setText(current.getTitle());
                viewHolder.adate_hour.setText(pubdateFinal);
                viewHolder.adashp_badge_count.setText(current.getCount());

                // A "0" count hides the badge and any other count shows it. Both branches set
                // visibility because a recycled row may still carry the other state. Agenda
                // compares ignoring case, while the other types use equals.
                if ( current.getCount().equalsIgnoreCase("0") ){
                    viewHolder.adashp_badge_count.setVisibility(View.GONE);
                }
                else{
                    viewHolder.adashp_badge_count.setVisibility(View.VISIBLE);
                    viewHolder.adashp_badge_count.setText(current.getCount());
                }
                break;

            case TimelineConstants.TYPE_CHALLENGE:
                viewHolder.ctitle.setText(current.getTitle());
                viewHolder.cdate_hour.setText(pubdateFinal);

                if ( count.equals("0") ){
                    viewHolder.cdashp_badge_count.setVisibility(View.GONE);
                }
                else{
                    viewHolder.cdashp_badge_count.setVisibility(View.VISIBLE);
                    viewHolder.cdashp_badge_count.setText(current.getCount());
                }

                // A non-empty image string is loaded by Glide with the logo as placeholder and
                // error image; otherwise the logo itself is loaded, which also replaces an image
                // left over from a recycled row.
                if ( ( current.getImage() != null ) && ( !current.getImage().equals("") ) )
                    Glide.with( viewHolder.cimg_user.getContext() )
                            .load(current.getImage())
                            .error(R.drawable.public_dash_logo)
                            .placeholder(R.drawable.public_dash_logo)
                            .into(viewHolder.cimg_user);
                else
                    Glide.with( viewHolder.cimg_user.getContext() )
                            .load( R.drawable.public_dash_logo )
                            .into(viewHolder.cimg_user);

                break;
            case TimelineConstants.TYPE_GUIDE:

                viewHolder.gtitle.setText( current.getTitle() );
                viewHolder.gdate_hour.setText(pubdateFinal);

                if ( count.equals("0")){
                    viewHolder.gdashp_badge_count.setVisibility(View.GONE);
                }else{
                    viewHolder.gdashp_badge_count.setVisibility(View.VISIBLE);
                    viewHolder.gdashp_badge_count.setText(current.getCount());
                }

                // Same image rule as for challenges.
                if ( ( current.getImage() != null ) && ( !current.getImage().equals("") ) )
                    Glide.with( viewHolder.gimg_user.getContext() )
                            .load(current.getImage())
                            .error(R.drawable.public_dash_logo)
                            .placeholder(R.drawable.public_dash_logo)
                            .into(viewHolder.gimg_user);
                else
                    Glide.with( viewHolder.gimg_user.getContext() )
                            .load( R.drawable.public_dash_logo )
                            .into(viewHolder.gimg_user);
                break;

            case TimelineConstants.TYPE_JOB_OFFER:
                viewHolder.jtitle.setText( current.getTitle() );
                viewHolder.jdate_hour.setText(pubdateFinal);

                if ( count.equals("0") ){
                    viewHolder.jdashp_badge_count.setVisibility(View.GONE);
                }
                else{
                    viewHolder.jdashp_badge_count.setVisibility(View.VISIBLE);
                    viewHolder.jdashp_badge_count.setText(current.getCount());
                }

                // Same image rule as for challenges.
                if ( ( current.getImage() != null ) && ( !current.getImage().equals("") ) )
                    Glide.with( viewHolder.jimg_user.getContext() )
                            .load(current.getImage())
                            .error(R.drawable.public_dash_logo)
                            .placeholder(R.drawable.public_dash_logo)
                            .into(viewHolder.jimg_user);
                else
                    Glide.with( viewHolder.jimg_user.getContext() )
                            .load( R.drawable.public_dash_logo )
                            .into(viewHolder.jimg_user);
                break;

            case TimelineConstants.TYPE_NEWS:
                viewHolder.ntitle.setText( current.getTitle() );
                viewHolder.ntime.setText( pubdateFinal );
                // News rows alone show a description, taken from the HTML-free variant.
                viewHolder.ndescription.setText( current.getDescriptionNoHtml() );

                // An empty count hides the badge the same way "0" does; only news rows check for
                // an empty string.
                if ( count.isEmpty() && count.equals("") ){
                    viewHolder.ndashp_badge_count.setVisibility(View.GONE);
                }else if ( count.equals("0") ){
                    viewHolder.ndashp_badge_count.setVisibility(View.GONE);
                }else{
                    viewHolder.ndashp_badge_count.setVisibility(View.VISIBLE);
                    viewHolder.ndashp_badge_count.setText(current.getCount());
                }

                // News rows take their picture from getNewsImg instead of getImage, with the same
                // fallback to the logo.
                if (  ( current  .getNewsImg() != null ) && ( !current  .getNewsImg().equals("") ) )
                    Glide.with( viewHolder.nimguser.getContext() )
                            .load(current  .getNewsImg())
                            .error(R.drawable.public_dash_logo)
                            .placeholder(R.drawable.public_dash_logo)
                            .into(viewHolder.nimguser);
                else
                    Glide.with( viewHolder.nimguser.getContext() )
                            .load( R.drawable.public_dash_logo )
                            .into(viewHolder.nimguser);

                break;
            case TimelineConstants.TYPE_TIPS:

                viewHolder.ttitle.setText( current.getTitle() );
                viewHolder.tdate_hour.setText( pubdateFinal );

                if ( count.equals("0") ){
                    viewHolder.tdashp_badge_count.setVisibility(View.GONE);
                }
                else{
                    viewHolder.tdashp_badge_count.setVisibility(View.VISIBLE);
                    viewHolder.tdashp_badge_count.setText(current.getCount());
                }

                // Same image rule as for challenges.
                if ( ( current.getImage() != null ) && ( !current.getImage().equals("") ) )
                    Glide.with( viewHolder.timg_user.getContext() )
                            .load(current.getImage())
                            .error(R.drawable.public_dash_logo)
                            .placeholder(R.drawable.public_dash_logo)
                            .into(viewHolder.timg_user);
                else
                    Glide.with( viewHolder.timg_user.getContext() )
                            .load( R.drawable.public_dash_logo )
                            .into(viewHolder.timg_user);
                break;
        }

    }

    /**
     * Sets how many rows are shown: add=true grows the count by itemCount and add=false replaces
     * it. With 10 shown, (5, true) gives 15 and (5, false) gives 5. No change notification is
     * sent, so the caller must notify RecyclerView, and the result must stay within the list size.
     */
    public void setItemCount(int itemCount, boolean add) {
        if ( add ){
            this.listShowSize += itemCount;
        }else{
            this.listShowSize = itemCount;
        }
    }

    @Override
    public int getItemCount() {
        // Reports the shown count, not timelineList.size(), so hidden items are neither counted
        // nor bound.
        return listShowSize;
    }

    @Override
    public int getItemViewType(int position) {
        // Type strings are matched case-sensitively. Any other value maps to -1, which has no
        // layout case and is shown as an empty row.
        switch ( timelineList.get( position ).getType() ) {
            case "agenda" :
                return TimelineConstants.TYPE_AGENDA;
            case "challenges" :
                return TimelineConstants.TYPE_CHALLENGE;
            case "guide" :
                return TimelineConstants.TYPE_GUIDE;
            case "jobOffers" :
                return TimelineConstants.TYPE_JOB_OFFER;
            case "news":
                return TimelineConstants.TYPE_NEWS;
            case "tips":
                return TimelineConstants.TYPE_TIPS;
            case "loading":
                return TimelineConstants.TYPE_LOADING;
        }
        return -1;
    }

    /**
     * Holds the child views of one layout. The fields are grouped by prefix, and only the group
     * that matches the constructor's viewType is filled; the rest stay null.
     */
    public class TimelineViewHolder extends RecyclerView.ViewHolder {

        ImageView arrowIcon;

        TextView adate_day;
        TextView adate_month;
        TextView atitle;
        TextView adate_hour;
        TextView adashp_badge_count;

        TextView atype;

        ImageView cimg_user;
        TextView ctitle;
        TextView cdate_hour;
        TextView cdashp_badge_count;

        TextView ctype;

        ImageView gimg_user;
        TextView gtitle;
        TextView gdate_hour;
        TextView gdashp_badge_count;

        TextView gtype;

        ImageView jimg_user;
        TextView jtitle;
        TextView jdate_hour;
        TextView jdashp_badge_count;

        TextView jtype;

        ImageView nimguser;
        TextView ntitle;
        TextView ntime;
        TextView ndescription;
        TextView ndashp_badge_count;

        TextView ntype;

        ImageView timg_user;
        TextView ttitle;
        TextView tdate_hour;
        TextView tdashp_badge_count;

        TextView ttype;
        ProgressBar progressBar;


        /**
         * The same ids, such as title and dashp_badge_count, are looked up in each content layout
         * and stored in that type's own fields. Loading and unknown types look up nothing.
         */
        public TimelineViewHolder(View itemView, int viewType ) {
            super(itemView);


            switch (  viewType ) {
                case TimelineConstants.TYPE_AGENDA:

                    adate_day = (TextView)itemView.findViewById( R.id.date_day );
                    adate_month = (TextView)itemView.findViewById( R.id.date_month );
                    atitle = (TextView)itemView.findViewById( R.id.title );
                    adate_hour = (TextView)itemView.findViewById( R.id.date_hour );
                    adashp_badge_count = (TextView)itemView.findViewById( R.id.dashp_badge_count );
                    break;

                case TimelineConstants.TYPE_CHALLENGE:

                    cimg_user = (ImageView)itemView.findViewById( R.id.img_user );
                    ctitle = (TextView)itemView.findViewById( R.id.title );
                    cdate_hour = (TextView)itemView.findViewById( R.id.date_hour );
                    cdashp_badge_count = (TextView)itemView.findViewById( R.id.dashp_badge_count );

                    break;

                case TimelineConstants.TYPE_GUIDE:

                    gimg_user = (ImageView)itemView.findViewById( R.id.img_user );
                    gtitle = (TextView)itemView.findViewById( R.id.title );
                    gdate_hour = (TextView)itemView.findViewById( R.id.date_hour );
                    gdashp_badge_count = (TextView)itemView.findViewById( R.id.dashp_badge_count );
                    break;

                case TimelineConstants.TYPE_JOB_OFFER:

                    jimg_user = (ImageView)itemView.findViewById( R.id.img_user );
                    jtitle = (TextView)itemView.findViewById( R.id.title );
                    jdate_hour = (TextView)itemView.findViewById( R.id.date_hour );
                    jdashp_badge_count = (TextView)itemView.findViewById( R.id.dashp_badge_count );
                    break;

                case TimelineConstants.TYPE_NEWS:

                    nimguser = (ImageView)itemView.findViewById( R.id.img_user );
                    ntitle = (TextView)itemView.findViewById( R.id.title );
                    // News rows read their time and description from the time and
                    // startup_description ids instead of date_hour.
                    ntime = (TextView)itemView.findViewById( R.id.time );
                    ndescription = (TextView)itemView.findViewById( R.id.startup_description );
                    ndashp_badge_count = (TextView)itemView.findViewById( R.id.dashp_badge_count );
                    break;

                case TimelineConstants.TYPE_TIPS:

                    timg_user = (ImageView)itemView.findViewById( R.id.img_user );
                    ttitle = (TextView)itemView.findViewById( R.id.title );
                    tdate_hour = (TextView)itemView.findViewById( R.id.date_hour );
                    tdashp_badge_count = (TextView)itemView.findViewById( R.id.dashp_badge_count );

                    // Only tips rows look up the arrow icon.
                    arrowIcon = (ImageView)itemView.findViewById( R.id.arrow_icon );

                    break;

            }
        }
    }

    public void clear() {
        // The old shown count is saved before it is zeroed, so the removal notice covers exactly
        // the rows that were on screen. Hidden items are dropped as well.
        int oldSize = listShowSize;
        timelineList.clear();
        listShowSize = 0;
        notifyItemRangeRemoved(0, oldSize);
    }

    /**
     * Linear scan of the whole list, hidden items included. It returns the first matching index or
     * -1, and a hidden item's index is at or beyond getItemCount().
     */
    public int getIndexForId(final String id ) {
        int position = 0;
        for ( TimelineVO timelineVO : timelineList ) {
            if ( timelineVO.getTimelineId().equals( id ) ) {
                return position;
            }
            position++;
        }

        return -1;
    }

    public void add(TimelineVO timelineVO) {
        // Adds the item as a shown row.
        add(timelineVO, true);
    }

    public void add(TimelineVO timelineVO, boolean toView) {

        // A shown item goes in at index getItemCount(), right after the shown rows and ahead of
        // any hidden ones. With 3 shown and 2 hidden it lands at index 3 and the count becomes 4.
        // A hidden item is appended at the very end.
        if ( toView ){
            timelineList.add( getItemCount(), timelineVO );
            listShowSize++;
        } else{
            timelineList.add( timelineVO );
        }

        if ( toView ){
            // listShowSize was already incremented, so listShowSize - 1 is the index where the
            // item went.
            notifyItemInserted( listShowSize - 1 );
        }

    }

    public void remove( final String id ) {
        // Removes the item as a shown row, lowering the shown count.
        remove(id, true);
    }

    public void remove( final String id, boolean toView) {

        // Only the first item with this id is removed, and an unknown id changes nothing.
        int position = getIndexForId( id );

        if ( position >= 0 ) {
            timelineList.remove( position );

            // The shown count drops only when toView is true; the removal notice is sent either
            // way.
            if ( toView ){
                listShowSize--;
            }
            notifyItemRemoved( position );
        }
    }

    /**
     * Replaces the item with the same id in place, or inserts it at the top when no item has that
     * id. It returns 1 only for an insert and 0 for a replacement. The shown count is left as it
     * is.
     */
    public int update(TimelineVO newTimelineVO) {
        int flag = 0;

        int index = getIndexForId( newTimelineVO.getTimelineId() );
        if (index >= 0) {
            timelineList.set(index, newTimelineVO);
            // A null payload makes RecyclerView rebind the whole row.
            notifyItemChanged(index, null);
        } else {
            timelineList.add(0, newTimelineVO);
            notifyItemInserted(0);
            flag = 1;
        }

        return flag;
    }

    public void addLoading() {
        // Sentinel row. The id "loading" lets removeLoading find it, the type "loading" makes
        // getItemViewType return TYPE_LOADING, and add places it after the last shown row.
        TimelineVO timelineVO = new TimelineVO();
        timelineVO.setTimelineId( "loading" );
        timelineVO.setType( "loading" );
        add(timelineVO);
    }

    public void removeLoading() {
        // Removes the first item whose id is "loading" and lowers the shown count; with no such
        // item nothing happens.
        remove("loading");
    }

    /**
     * Keeps new items in newest-first order by publication date. A new item goes before the first
     * entry that is not newer than it, so on a tie it goes ahead of the existing entry. Existing
     * times 10:00 and 09:00 with a new 09:30 skip index 0 (10:00 is after) and land at index 1.
     * The method returns 1 for an insert and 0 for a replacement or a parse failure.
     */
    public int updateByPubDate(TimelineVO newTimelineVO) {
        int flag = 0;

        int index = getIndexForId( newTimelineVO.getTimelineId() );

        SimpleDateFormat formatE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


        try {
            // New items are placed by date, while an existing id is replaced where it stands even
            // if its date changed.
            if ( index < 0 ) {
                Date pubDate = formatE.parse( newTimelineVO.getPubDate() );

                // An empty list takes the item directly, since the loop below would not run.
                if ( timelineList.isEmpty() ) {
                    timelineList.add( newTimelineVO );
                    notifyItemInserted( 0 );
                    return 1;
                }

                for ( int i = 0; i < timelineList.size(); i++) {
                    // Each entry up to the insertion point must parse; a ParseException stops the
                    // scan with nothing inserted, and 0 is returned.
                    Date currentPubDate = formatE.parse( timelineList.get(i).getPubDate() );

                    if ( !currentPubDate.after(pubDate) ) {
                        timelineList.add( i, newTimelineVO );
                        notifyItemInserted( i );
                        flag = 1;
                        break;
                    }

                    // When even the last entry is newer than the new item, the item is appended
                    // after it, at the old list size.
                    if (i == timelineList.size() - 1) {
                        timelineList.add(newTimelineVO);
                        notifyItemInserted(i + 1);
                        flag = 1;
                        break;
                    }
                }
            } else {
                timelineList.set(index, newTimelineVO);
                notifyItemChanged(index, null);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * Keeps the given list itself as the backing list, without copying, so later changes through
     * either reference are shared. A null or empty list keeps the current one. The shown count is
     * not changed, so setItemCount must be called before the items appear.
     */
    public void loadList(List<TimelineVO> timelineList) {
        if ( timelineList != null && timelineList.size() > 0 ) {
            this.timelineList = timelineList;
        }

        notifyDataSetChanged();
    }

    public List<TimelineVO> getList() {
        // Returns the backing list itself, hidden items included; changes made through it send no
        // adapter notifications.
        return  timelineList;
    }

    public interface OnItemClickListener {
        /**
         * Receives the clicked row view and its adapter position.
         */
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        // Only one listener is held, and a new call replaces it. It must be set before any row is
        // clicked, because the click handler calls it directly.
        this.listener = listener;
    }

}
