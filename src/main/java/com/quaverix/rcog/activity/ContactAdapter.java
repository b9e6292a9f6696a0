/*
 * Shows the contacts of one event as cards in a RecyclerView. The constructor stores the contact
 * list. onCreateViewHolder inflates a card, whose holder looks up the card's text views once.
 * onBindViewHolder fills those views for one contact and hides each field whose value is empty or
 * the literal text "null". When EventDetailActivity has a theme color, it colors the links in the
 * phone, mobile, fax and email views, and every card runs an entry animation when it is attached
 * to the window.
 */
package com.quaverix.rcog.activity;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.view.AdapterAnimation;

import java.util.List;

class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

    /**
     * Static, so every instance counts and binds from the list given to the most recently
     * constructed adapter. The reference is held as passed, so later changes the caller makes to
     * that list appear on the next bind.
     */
    private static List<LocalVariable.contactObj> mContactObj;
    /**
     * A field equal to this literal four-letter text is treated as absent and its view is hidden
     * rather than showing the word.
     */
    private static final String nullItem = "null";
    private static final String emptyItem = "";
    public static int pos = -1;
    private Context mContext;

    /**
     * Expects the contacts already in display order; ContactFragment sorts them before building
     * the adapter. The context is used for string resources and the card animation.
     */
    ContactAdapter(List<LocalVariable.contactObj> contactObjs,Context mContext) {
        mContactObj = contactObjs;
        this.mContext = mContext;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing, so the RecyclerView simply shows
        // nothing.
        return (mContactObj != null ? mContactObj.size() : 0);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with the parent for its layout parameters but not attached, because
        // RecyclerView attaches item views itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contact_cv, viewGroup, false);

        ContactViewHolder mHolder = new ContactViewHolder(v);

        return mHolder;
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder personalViewHolder, final int position) {

        // The description is parsed as HTML, so markup in it shows as styled text. Unlike the
        // fields below, it is set with no empty or "null" check.
        personalViewHolder.contactDescription.setText(Html.fromHtml(mContactObj.get(position).contactDescription));

        // themeColor is compared with the literal text, not with a null reference. Any other value
        // goes to Color.parseColor, which accepts forms such as #RRGGBB or a color name and throws
        // IllegalArgumentException on anything else.
        if (!EventDetailActivity.themeColor.equals(nullItem)) {

            personalViewHolder.contactPhoneNumber.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
            personalViewHolder.contactMobileNumber.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
            personalViewHolder.contactFax.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
            personalViewHolder.contactEmail.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
        }

        // Every field below follows the same three-way rule: the literal "null" text hides the
        // view, an empty string hides it, and any other value is formatted into the matching
        // string resource and shown. Both hide branches matter because holders are recycled;
        // without setting GONE, a card would keep showing the previous contact's value. For
        // example, a phone of "" hides the phone line, while "555 0100" becomes the argument of
        // event_contact_phone_number and the line turns visible.
        if (!mContactObj.get(position).contactPhoneNumber.equals(nullItem)) {

            if (!mContactObj.get(position).contactPhoneNumber.equals(emptyItem)) {

                // getString inserts the raw value into the resource's format, so the shown text is
                // that format with the value filled in.
                personalViewHolder.contactPhoneNumber.setText(
                        mContext.getString(R.string.event_contact_phone_number,
                                mContactObj.get(position).contactPhoneNumber));
                personalViewHolder.contactPhoneNumber.setVisibility(View.VISIBLE);
            } else {

                personalViewHolder.contactPhoneNumber.setVisibility(View.GONE);
            }

        } else {

            personalViewHolder.contactPhoneNumber.setVisibility(View.GONE);
        }

        if (!mContactObj.get(position).contactMobileNumber.equals(nullItem)) {

            if (!mContactObj.get(position).contactMobileNumber.equals(emptyItem)) {

                personalViewHolder.contactMobileNumber.setText(
                        mContext.getString(R.string.event_contact_mobile_number,
                                mContactObj.get(position).contactMobileNumber));
                personalViewHolder.contactMobileNumber.setVisibility(View.VISIBLE);
            } else {

                personalViewHolder.contactMobileNumber.setVisibility(View.GONE);
            }

        } else {

            personalViewHolder.contactMobileNumber.setVisibility(View.GONE);
        }

        if (!mContactObj.get(position).contactFax.equals(nullItem)) {

            if (!mContactObj.get(position).contactFax.equals(emptyItem)) {

                personalViewHolder.contactFax.setText(
                        mContext.getString(R.string.event_contact_fax,
                                mContactObj.get(position).contactFax));
                personalViewHolder.contactFax.setVisibility(View.VISIBLE);
            } else {

                personalViewHolder.contactFax.setVisibility(View.GONE);
            }
        } else {

            personalViewHolder.contactFax.setVisibility(View.GONE);
        }

        if (!mContactObj.get(position).contactEmail.equals(nullItem)) {

            if (!mContactObj.get(position).contactEmail.equals(emptyItem)) {

                personalViewHolder.contactEmail.setText(
                        mContext.getString(R.string.event_contact_email,
                                mContactObj.get(position).contactEmail));
                personalViewHolder.contactEmail.setVisibility(View.VISIBLE);
            } else {

                personalViewHolder.contactEmail.setVisibility(View.GONE);
            }
        } else {

            personalViewHolder.contactEmail.setVisibility(View.GONE);
        }

        // The address, city and postal code views never receive the theme link color; only the
        // four views above do.
        if (!mContactObj.get(position).contactAddress1.equals(nullItem)) {

            if (!mContactObj.get(position).contactAddress1.equals(emptyItem)) {

                personalViewHolder.contactAddr1.setText(
                        mContext.getString(R.string.event_contact_addr1,
                                mContactObj.get(position).contactAddress1));
                personalViewHolder.contactAddr1.setVisibility(View.VISIBLE);
            } else {

                personalViewHolder.contactAddr1.setVisibility(View.GONE);
            }
        } else {

            personalViewHolder.contactAddr1.setVisibility(View.GONE);
        }

        if (!mContactObj.get(position).contactAddress2.equals(nullItem)) {

            if (!mContactObj.get(position).contactAddress2.equals(emptyItem)) {

                personalViewHolder.contactAddr2.setText(
                        mContext.getString(R.string.event_contact_addr2,
                                mContactObj.get(position).contactAddress2));
                personalViewHolder.contactAddr2.setVisibility(View.VISIBLE);
            } else {

                personalViewHolder.contactAddr2.setVisibility(View.GONE);
            }
        } else {

            personalViewHolder.contactAddr2.setVisibility(View.GONE);
        }

        if (!mContactObj.get(position).contactCity.equals(nullItem)) {

            if (!mContactObj.get(position).contactCity.equals(emptyItem)) {

                personalViewHolder.contactCity.setText(
                        mContext.getString(R.string.event_contact_city,
                                mContactObj.get(position).contactCity));
                personalViewHolder.contactCity.setVisibility(View.VISIBLE);
            } else {

                personalViewHolder.contactCity.setVisibility(View.GONE);
            }
        } else {

            personalViewHolder.contactCity.setVisibility(View.GONE);
        }

        if (!mContactObj.get(position).contactPostalCode.equals(nullItem)) {

            if (!mContactObj.get(position).contactPostalCode.equals(emptyItem)) {

                personalViewHolder.contactPostalCode.setText(
                        mContext.getString(R.string.event_contact_postal_code,
                                mContactObj.get(position).contactPostalCode));
                personalViewHolder.contactPostalCode.setVisibility(View.VISIBLE);
            } else {

                personalViewHolder.contactPostalCode.setVisibility(View.GONE);
            }
        } else {

            personalViewHolder.contactPostalCode.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(ContactViewHolder personalViewHolder) {

        super.onViewAttachedToWindow(personalViewHolder);
        // Runs on every attach, including when a recycled card scrolls back into view, so the
        // entry animation repeats each time a card reappears.
        AdapterAnimation.setAnimationIn(personalViewHolder.cardView,mContext);

    }

    /**
     * Finds each text view and the card once per inflated card, so binding reuses these references
     * instead of searching the view tree on every row.
     */
    static class ContactViewHolder extends RecyclerView.ViewHolder {
        Context mContext;

        TextView contactDescription;
        TextView contactPhoneNumber;
        TextView contactMobileNumber;
        TextView contactFax;
        TextView contactEmail;
        TextView contactAddr1;
        TextView contactAddr2;
        TextView contactCity;
        TextView contactPostalCode;

        CardView cardView;

        ContactViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();

            contactDescription = (TextView) itemView.findViewById(R.id.event_contact_description);
            contactPhoneNumber = (TextView) itemView.findViewById(R.id.event_contact_phone_number);
            contactMobileNumber = (TextView) itemView.findViewById(R.id.event_contact_mobile_number);
            contactFax = (TextView) itemView.findViewById(R.id.event_contact_fax);
            contactEmail = (TextView) itemView.findViewById(R.id.event_contact_email);
            contactAddr1 = (TextView) itemView.findViewById(R.id.event_contact_addr1);
            contactAddr2 = (TextView) itemView.findViewById(R.id.event_contact_addr2);
            contactCity = (TextView) itemView.findViewById(R.id.event_contact_city);
            contactPostalCode = (TextView) itemView.findViewById(R.id.event_contact_postal_code);

            // The card root is kept separately because it is the view onViewAttachedToWindow
            // animates.
            cardView = (CardView) itemView.findViewById(R.id.event_contact_main_cv);
        }
    }
}
