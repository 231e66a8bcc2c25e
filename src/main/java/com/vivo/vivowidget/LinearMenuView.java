/*
 * Lays out a horizontal row of menu item views built from MenuItem objects, and moves items that
 * don't fit into a ListPopupWindow opened from a trailing "more" item. Callers fill listMenu, then
 * call refreshMenu (directly or through setMaxItems). It sorts by position, splits items into
 * inlineItems and overflowItems, rebuilds every child view through addItem/addItemView, and builds
 * the popup with a MenuAdapter over overflowItems. Mode, layouts, spacing and popup sizes, whether
 * read in the constructor or set by setters, are applied when views are next built. Clicks on
 * inline items and on popup rows both report a position to itemClickListener.
 */
package com.vivo.vivowidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import common.widget.menu.MenuItem;
import com.vivo.remoteplugin.R;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LinearMenuView extends LinearLayout {


    /**
     * Number of slots in the row; when listMenu holds more items than this, the last slot holds
     * the "more" item, so maxItemCount - 1 real items stay inline.
     */
    public int maxItemCount = 7;
    public Context context = null;

    /**
     * Filled by callers, for example through getListMenu; refreshMenu sorts it in place by
     * MenuItem position and rebuilds the row from it.
     */
    public List<MenuItem> listMenu = new ArrayList<>();
    public List<MenuItem> inlineItems = new ArrayList<>(); //视图可见项
    public List<MenuItem> overflowItems = new ArrayList<>(); //弹窗项
    public ListPopupWindow popupWindow;
    public MenuAdapter adapter;

    /**
     * Layout resources for modes 1, 2 and 3; the constructor fills them from attributes, with
     * built-in layouts as defaults.
     */
    public int iconOnlyItemLayout = 0;
    public int titleBottomItemLayout = 0;
    public int titleRightItemLayout = 0;

    public String moreItemTitle = null;
    public int itemSpace = 0; //相邻图标之间的间距
    public int paddingStart = 0;
    public int paddingEnd = 0;
    /**
     * Recomputed on each refreshMenu from measured overflow rows, clamped between popMinWidth and
     * popMaxWidth.
     */
    public int popupWidth;
    public OnItemSelectedListener itemClickListener;
    /**
     * True while listMenu has more items than maxItemCount; set by refreshMenu.
     */
    public boolean hasOverflow = false;


    /**
     * Zero keeps the ListPopupWindow's default animation.
     */
    public int animationStyle = 0;
    public Drawable moreIcon; //省略项图标
    public int popMaxWidth;  //弹窗最大宽度
    public int popMinWidth;
    public int popVerticalOffset; //弹窗垂直偏移
    public int popHorizontalOffset; //弹窗水平偏移
    public int popItemTextAppearance; //弹窗项文字样式
    public boolean showPopItemIcon = true; //弹窗是否显示图标
    public int mode = 1; //1: 仅图标, 2: 标题在下, 3: 标题在右

    public LinearMenuView(Context context) {
        this(context, null);
    }

    public List<MenuItem> getListMenu() {
        return listMenu;
    }

    public int getMaxItemCount() {
        return maxItemCount;
    }


    public ListPopupWindow getPopupWindow() {
        return popupWindow;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Padding from paddingStart/paddingEnd is reapplied before every measure, so start/end
        // padding set elsewhere is replaced; top and bottom are kept.
        setPaddingRelative(paddingStart, getPaddingTop(), paddingEnd, getPaddingBottom());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setItemSpace(int space) {
        itemSpace = space;
        // Starts at index 1 so the first child keeps no start margin, matching addItemView; only
        // ImageButton children (mode 1 items) get the margin, while title-mode items share width
        // by weight instead.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageButton) {
                ((LayoutParams) child.getLayoutParams()).setMarginStart(space);
            }
        }
        requestLayout();
    }


    //重新设置最大可见项
    public void setMaxItems(int count) {
        // Rebuilds at once, so the inline/overflow split uses the new count.
        maxItemCount = count;
        refreshMenu();
    }

    public void setMode(int mode) {
        // Out-of-range values are logged and ignored; a valid mode does not change existing
        // children until refreshMenu rebuilds them.
        if (mode < 1 || mode > 3) {
            Log.e("LinearMenuView", "set invalid mode!");
            return;
        }
        this.mode = mode;
    }

    /**
     * Read when the "more" item is built during refreshMenu, so set this before refreshing.
     */
    public void setMoreItemInfo(Drawable icon, String title) {
        moreIcon = icon;
        moreItemTitle = title;
    }

    /**
     * Read by refreshMenu when sizing the popup.
     */
    public void setPopWindowSize(int width, int minwidth) {
        popMaxWidth = width;
        popMinWidth = minwidth;
    }


    //弹窗是否显示图标
    public void setShowPopItemIcon(boolean showPopItemIcon) {
        // Read when popup rows are inflated in MenuAdapter.getView.
        this.showPopItemIcon = showPopItemIcon;
    }

    public LinearMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes fall back to the Widget_LinearMenuView style, and each getter below also has
        // a resource default used when the attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearMenuView, 0, R.style.Widget_LinearMenuView);
        iconOnlyItemLayout = a.getResourceId(R.styleable.LinearMenuView_icon_only_itemLayout, R.layout.linearmenuview_icon_only_item);
        titleBottomItemLayout = a.getResourceId(R.styleable.LinearMenuView_title_buttom_itemLayout, R.layout.linearmenuview_title_buttom_item);
        titleRightItemLayout = a.getResourceId(R.styleable.LinearMenuView_title_right_itemLayout, R.layout.linearmenuview_title_right_item);
        // getDimension returns float pixels; the cast truncates the fraction.
        itemSpace = (int) a.getDimension(R.styleable.LinearMenuView_itemSpace, getResources().getDimension(R.dimen.linearmenuview_item_space));
        paddingStart = (int) a.getDimension(R.styleable.LinearMenuView_paddingStart, getResources().getDimension(R.dimen.linearmenuview_padding_start));
        paddingEnd = (int) a.getDimension(R.styleable.LinearMenuView_paddingEnd, getResources().getDimension(R.dimen.linearmenuview_padding_end));

        // No default here: moreIcon stays null unless the attribute or setMoreItemInfo supplies
        // one.
        moreIcon = a.getDrawable(R.styleable.LinearMenuView_iconmore);

        popMaxWidth = (int) a.getDimension(R.styleable.LinearMenuView_pop_maxPopWidth, getResources().getDimension(R.dimen.linearmenuview_pop_item_maxWidth));
        popMinWidth = (int) a.getDimension(R.styleable.LinearMenuView_pop_minPopWidth, getResources().getDimension(R.dimen.linearmenuview_pop_item_minWidth));
        popVerticalOffset = (int) a.getDimension(R.styleable.LinearMenuView_pop_verticalOffset, getResources().getDimension(R.dimen.linearmenuview_pop_verticalOffset));
        popHorizontalOffset = (int) a.getDimension(R.styleable.LinearMenuView_pop_horizontalOffset, getResources().getDimension(R.dimen.linearmenuview_pop_horizontalOffset));
        popItemTextAppearance = a.getResourceId(R.styleable.LinearMenuView_pop_itemTextAppearance, R.style.LinearMenuView_Pop_Title);
        a.recycle();

        // Baseline alignment is off so icon-only and titled children are not aligned by text
        // baselines.
        setOrientation(HORIZONTAL);
        setBaselineAligned(false);
    }


    //添加省略项
    public final void addMoreItem() {
        // Takes the last slot, e.g. with maxItemCount 7 it becomes child index 6 after six inline
        // items.
        MenuItem moreItem = new MenuItem(moreIcon, moreItemTitle, maxItemCount - 1);
        addItemView(moreItem, true);
    }

    public final void addItem(MenuItem menuItem) {
        addItemView(menuItem, false);
    }

    public final void deselectAll() {
        // Clears every child, including the "more" item, before one item is marked selected.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
    }

    /**
     * Inflates one item view for the current mode and inserts it at the item's position, which is
     * used directly as the child index; items must arrive in ascending order without gaps, as
     * refreshMenu supplies them, or addView throws IndexOutOfBoundsException. With hasPopItem
     * true, a click opens the popup instead of reporting a selection.
     */
    public void addItemView(MenuItem menuItem, boolean hasPopItem) {

        final int position = menuItem.getPosition();
        View view = null;
        View anchorView;
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        LayoutParams layoutParams;
        if (mode == 1) {
            // Inflated without a parent, so the layout's root params are dropped and replaced by
            // layoutParams below.
            view = mLayoutInflater.inflate(iconOnlyItemLayout, null);
            ImageButton iconBtn = (ImageButton) view;
            iconBtn.setImageDrawable(menuItem.getIcon());
            iconBtn.setContentDescription(menuItem.getTitle()); //设置tips及无障碍文字

            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            // Position 0 is the first child and gets no leading gap.
            if (position != 0) {
                layoutParams.setMarginStart(itemSpace); //设置非第一个图标到前一个的margin
            }
            // The popup anchors to the whole button in icon-only mode but to the icon inside the
            // item in title modes.
            anchorView = view;
        } else if (mode == 2 || mode == 3) {

            if (mode == 2) {
                view = (LinearLayout) mLayoutInflater.inflate(titleBottomItemLayout, null);
            } else {
                view = (LinearLayout) mLayoutInflater.inflate(titleRightItemLayout, null);
            }
            // Title layouts must contain views with ViewIds.icon and ViewIds.title.
            ImageButton icon = view.findViewById(ViewIds.icon);
            anchorView = icon;
            icon.setImageDrawable(menuItem.getIcon());
            TextView title = view.findViewById(ViewIds.title);

            // A null title leaves the view at the visibility its layout declares.
            if (menuItem.getTitle() != null) {
                title.setVisibility(View.VISIBLE);
            }
            title.setText(menuItem.getTitle());
            // Width 0 with weight 1 splits the row equally, e.g. five items each get a fifth of
            // the width.
            layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.weight = 1.0f; //等分

        } else {
            // Any other mode adds no view.
            return;
        }
        final View selectedView = view;
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Selection highlight changes only when a listener is set.
                if (itemClickListener != null) {
                    if (hasOverflow && position != maxItemCount - 1) {
                        itemClickListener.onItemSelected(position);
                    } else {
                        itemClickListener.onItemSelected(position);
                    }

                    deselectAll();
                    selectedView.setSelected(true);
                }
            }
        });
        // Replaces the listener set above, so the "more" item opens the popup and never reports a
        // selection or changes the highlight.
        if (hasPopItem) {
            final View anchor = anchorView;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // refreshMenu creates popupWindow right after addMoreItem, so it exists by the
                    // time a click can arrive.
                    if (popupWindow != null) {
                        popupWindow.setAnchorView(anchor);
                        popupWindow.show();
                    }
                }
            });

        }
        addView(view, position, layoutParams);

    }


    /**
     * Feeds overflowItems to the popup list, picking one of four row layouts so single, first,
     * middle and last rows can look different.
     */
    public class MenuAdapter extends BaseAdapter {
        public List<MenuItem> items;
        public Context context;

        public MenuAdapter(List<MenuItem> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list gives an empty popup.
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            if (items == null) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the four types from getItemViewType so ListView recycles a row only into
            // a view of the same layout.
            return 4;
        }

        //0: 第一项, 1: 中间项, 2: 最后一项, 3: 仅有一项
        @Override
        public int getItemViewType(int position) {
            // One item gives type 3; three items at positions 0, 1, 2 map to types 0, 1, 2.
            if (position == 0) {
                return (getCount() == 1) ? 3 : 0;
            }

            if (position == getCount() - 1) {
                return 2;
            }

            return 1;
        }

        /**
         * setTextAppearance(int) used below needs API 23.
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Row views and holders are built once; recycled rows reuse the holder, so text
            // appearance and icon visibility are set only at inflation.
            if (convertView == null) {
                holder = new ViewHolder();
                int type = getItemViewType(position);
                switch (type) {
                    case 3:
                        convertView = LayoutInflater.from(context).inflate(R.layout.linearmenuview_pop_menu_item_padding, parent, false);
                        break;
                    case 0:
                        convertView = LayoutInflater.from(context).inflate(R.layout.linearmenuview_pop_menu_item_first, null, false);
                        break;
                    case 1:
                        convertView = LayoutInflater.from(context).inflate(R.layout.linearmenuview_pop_menu_item_mid, null, false);
                        break;
                    case 2:
                        convertView = LayoutInflater.from(context).inflate(R.layout.linearmenuview_pop_menu_item_end, null, false);
                        break;
                }
                holder.title = convertView.findViewById(ViewIds.popMenuTitle);
                holder.title.setTextAppearance(popItemTextAppearance);

                holder.icon = convertView.findViewById(ViewIds.popMenuIcon);
                if (!showPopItemIcon) {
                    holder.icon.setVisibility(View.GONE);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Title and icon are rebound on every call because a recycled row may show a different
            // item.
            if (items != null) {
                String itemTitle = items.get(position).getTitle();
                Drawable itemIcon = items.get(position).getIcon();
                if (holder.title != null) {
                    holder.title.setText(itemTitle);
                }
                if (holder.icon != null) {
                    holder.icon.setImageDrawable(itemIcon);
                }
            }
            return convertView;
        }


        public class ViewHolder {
            public TextView title;
            public ImageView icon;
        }
    }

    /**
     * Rebuilds the whole row and popup from listMenu; call again after listMenu or layout settings
     * change.
     */
    public void refreshMenu() {
        // Sorting by position puts items in child-index order before addItem inserts them.
        listMenu.sort(new Comparator<MenuItem>() {
            @Override
            public int compare(MenuItem o1, MenuItem o2) {
                if (o1.getPosition() < o2.getPosition()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
        inlineItems.clear();
        overflowItems.clear();
        // All children are dropped, so views from an earlier refresh and their selection state are
        // discarded.
        removeAllViews();
        hasOverflow = false;
        //检查是否存在省略项
        if (listMenu.size() > maxItemCount) {
            hasOverflow = true;
        }

        //检查所有项
        for (MenuItem menuItem : listMenu) {
            if (hasOverflow) {
                // The split goes by each item's position value, not its index in the list.
                if (menuItem.getPosition() >= maxItemCount - 1) {
                    overflowItems.add(menuItem);
                } else {
                    inlineItems.add(menuItem);
                }
            } else {
                inlineItems.add(menuItem);
            }

        }


        //添加非overflow项
        for (MenuItem menuItem : inlineItems) {
            addItem(menuItem);
        }
        //添加 more item
        if (hasOverflow) {
            addMoreItem();
        }

        //初始化弹窗
        if (hasOverflow) {

            // One middle-row view is reused to measure each overflow item's natural width with its
            // own title and icon.
            LinearLayout middleItem = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.linearmenuview_pop_menu_item_mid, null);
            TextView itemTitle = middleItem.findViewById(ViewIds.popMenuTitle);
            ImageView item = middleItem.findViewById(ViewIds.popMenuIcon);

            popupWidth = 0;
            for (MenuItem menuItem : overflowItems) {
                itemTitle.setText(menuItem.getTitle());
                item.setImageDrawable(menuItem.getIcon());
                // A spec of 0 is UNSPECIFIED, giving the row's unconstrained width.
                middleItem.measure(0, 0);
                // Each width is capped at popMaxWidth and the widest capped value kept, e.g.
                // widths 120 and 300 with a max of 250 give 250.
                popupWidth = Math.max(popupWidth, popMaxWidth > middleItem.getMeasuredWidth() ? middleItem.getMeasuredWidth() : popMaxWidth);
            }
            // Raised to popMinWidth when every row is narrower.
            if (popupWidth < popMinWidth) {
                popupWidth = popMinWidth;
            }
            // A new popup and adapter replace any from an earlier refresh.
            popupWindow = new ListPopupWindow(context);
            adapter = new MenuAdapter(overflowItems, context);
            popupWindow.setAdapter(adapter);
            popupWindow.setWidth(popupWidth);

            popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
            popupWindow.setHorizontalOffset(popHorizontalOffset);
            popupWindow.setVerticalOffset(popVerticalOffset);
            if (animationStyle != 0) {
                popupWindow.setAnimationStyle(animationStyle);
            }
            // Modal, so the popup takes focus while shown.
            popupWindow.setModal(true);
            popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (itemClickListener != null) {
                        // Row index is mapped to maxItemCount - 1 + row; with 7 slots, row 1 is
                        // reported as 7.
                        itemClickListener.onItemSelected(maxItemCount - 1 + position);
                    }
                    popupWindow.dismiss();
                }
            });

        } else {
            // Without overflow no popup exists, and getPopupWindow returns null.
            popupWindow = null;

        }


    }

    /**
     * Receives item positions from inline clicks and computed positions from popup rows.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }


}
