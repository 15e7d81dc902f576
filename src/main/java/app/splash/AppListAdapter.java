/*
 * Shows a list of apps as cards, each with a name and an icon loaded through Glide. Tapping a card
 * opens that app's link in whatever activity handles ACTION_VIEW. The adapter keeps its own list,
 * and setApps replaces its contents and redraws every row. The click handler reads the list
 * through getAdapterPosition when the tap happens, so it follows the row's current position rather
 * than the one it was bound at.
 */
package app.splash;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import tools.soft.lockscreenhd.R;

import model.AppItem;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    ArrayList<AppItem> apps = new ArrayList<>();
    LayoutInflater inflater;
    Context context;
    /**
     * Holds the most recently inflated row; each call to onCreateViewHolder overwrites it.
     */
    View currentView;

    public AppListAdapter(Context context, ArrayList<AppItem> appList) {
        this.context = context;
        // Keeps its own copy, so setApps can clear and refill it even when handed the caller's list again.
        apps = new ArrayList<>(appList);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public void setApps(ArrayList<AppItem> apps) {
        this.apps.clear();
        this.apps.addAll(apps);
        // notifyDataSetChanged rebinds every visible row; no per-item difference is computed.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        holder.titleView.setText(apps.get(position).getName());

        // Each bind starts a new request that shows the launcher icon until the image loads and
        // then cross-fades to it. into() on a recycled ImageView replaces any request still
        // pending for that view.
        DrawableTypeRequest<String> request = Glide.with(context).load(apps.get(position).getIcon());
        request.crossFade();
        request.placeholder(R.mipmap.ic_launcher);
        request.into(holder.iconView);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        currentView = inflater.inflate(R.layout.splash_list_item, parent, false);
        AppViewHolder viewHolder = new AppViewHolder(currentView);
        return viewHolder;
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        CardView cardView;

        public AppViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.txtName);
            // A TextView must be selected before a marquee ellipsize set in the layout will
            // scroll.
            titleView.setSelected(true);
            iconView = (ImageView) view.findViewById(R.id.ivApp);
            cardView = (CardView) view.findViewById(R.id.card_view);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The link is parsed as a URI and opened with ACTION_VIEW. If no activity
                        // can handle it, the ActivityNotFoundException is caught and a long toast
                        // is shown instead.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apps.get(getAdapterPosition()).getLink())));
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
