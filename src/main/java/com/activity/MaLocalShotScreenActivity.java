/*
 * Shows the files of the zoom-picture directory as a grid of thumbnails and lets the user open one
 * or delete several. Nothing is set up until storage permission is granted: onCreate asks
 * PermissionHelper, requestPermissionsSuccess then runs init, and a refusal closes the screen.
 * Grid positions index m_listZoomPicsName, and select mode keeps the chosen positions in
 * m_listSelectedPicsIndex, which MyAdapter reads back on every redraw. Deleting removes each
 * chosen name from both the write and read directories, then reloads the names from the write
 * directory and returns to browse mode.
 */
package com.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrevik.R;
import com.tech.util.ToastUtil;
import com.util.ButtonUtil;
import com.util.FileUtil;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MaLocalShotScreenActivity extends MaBaseActivity implements View.OnClickListener, PermissionInterface {

    /**
     * Back and the delete icon show in browse mode; cancel, select-all and the delete bar replace
     * them in select mode.
     */
    private Button m_btnBack;
    private Button m_btnSelectAll;
    private Button m_btnCancel;
    private ImageView m_ivDelete;
    private LinearLayout m_layoutDelete;

    private PermissionHelper m_permissionHelper;

    private MyAdapter m_adapter;

    /**
     * Caches one grid cell's views on the cell through setTag, so getView can reuse a recycled
     * cell without looking its views up again.
     */
    static class ViewHolder {
        private FrameLayout flImage;
        private ImageView ivLocalShotScreen;
        private ImageView ivImageSelectedState;
    }

    /**
     * Names read from the write directory; m_listZoomPicsName is the list the grid shows, so a
     * grid position is an index into it.
     */
    private String[] m_strArrayPicsName;
    private List<String> m_listZoomPicsName;
    /**
     * Selected grid positions as boxed Integers; a position appears at most once, because toggling
     * adds it only when absent and select-all clears the list before filling it.
     */
    private List<Integer> m_listSelectedPicsIndex;

    /**
     * m_strWriteDir holds the thumbnails the grid decodes, m_strReadDir the full pictures opened
     * for viewing and deleted alongside; both are joined to a file name by plain concatenation, so
     * each path has to end with a separator.
     */
    public String m_strReadDir;
    public String m_strWriteDir;

    /**
     * m_bIsSelectState switches taps between opening and selecting and makes cells show their
     * mark; m_bIsSelectAll only decides what the select-all button does on its next press.
     */
    private boolean m_bIsSelectState;
    private boolean m_bIsSelectAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set at once, but init, which needs the directories, waits for the
        // permission callback.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_local_shot_screen);

        m_permissionHelper = new PermissionHelper(this, this);
        m_permissionHelper.requestPermissions();
    }

    @Override
    public String[] getPermissions() {
        // Storage access is asked for because the screen lists, decodes and deletes picture files.
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
    }

    @Override
    public int getPermissionsRequestCode() {
        // Request code for this permission request; the results come back through
        // onRequestPermissionsResult below.
        return 10000;
    }

    /**
     * Runs once permission is granted: finds the views, loads the file names from the write
     * directory and wires the grid's tap and long-press handlers.
     */
    private void init() {
        setTitle(R.string.video_pictures);

        m_strReadDir = FileUtil.getPicPath();
        m_strWriteDir = FileUtil.getZoomPicture();

        GridView gridView = (GridView) findViewById(R.id.gv_image);

        //更多里按钮
        m_btnBack = ButtonUtil.setButtonListener(this, R.id.btn_back, this);
        m_btnSelectAll = ButtonUtil.setButtonListener(this, R.id.btn_right, this);
        m_btnCancel = ButtonUtil.setButtonListener(this, R.id.btn_left, this);

        m_ivDelete = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, this);
        m_ivDelete.setImageResource(R.drawable.all_delete2);//选择模式
        m_ivDelete.setVisibility(View.VISIBLE);
        m_layoutDelete = (LinearLayout) findViewById(R.id.layout_delete);
        ViewUtil.setViewListener(this, R.id.iv_delete, this);

        m_listZoomPicsName = new ArrayList<>();
        m_listSelectedPicsIndex = new ArrayList<>();

        // File.list gives bare names in no fixed order; they are later joined to either directory.
        m_strArrayPicsName = new File(m_strWriteDir).list();
        m_listZoomPicsName.addAll(Arrays.asList(m_strArrayPicsName));

        m_adapter = new MyAdapter();
        gridView.setAdapter(m_adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap toggles selection in select mode; otherwise it opens the full picture with
                // the same name from the read directory, e.g. tapping position 2 with names
                // [a.jpg, b.jpg, c.jpg] passes m_strReadDir + c.jpg.
                if (m_bIsSelectState) {
                    imageSelectedState(view, position);
                } else {
                    Intent it = new Intent(MaLocalShotScreenActivity.this, MaViewBigImageActivity.class);
                    it.putExtra("IT_DATA_KEY", m_strReadDir + m_listZoomPicsName.get(position));

                    startActivity(it);
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on any cell only enters select mode and does not select that cell;
                // returning true consumes the press so no tap follows it.
                toSelectState();

                return true;
            }
        });
    }

    /**
     * 选择/取消本地截屏
     */
    private void imageSelectedState(View view, Integer position) {
        // Flips one position in the selection list and swaps that cell's mark directly, without a
        // full adapter refresh.
        ImageView ivImageSelectedState = (ImageView) view.findViewById(R.id.iv_image_selected_state);

        // position is an Integer, so remove here calls remove(Object) and drops the value; with an
        // int it would remove by index, e.g. removing position 5 from [5] would throw.
        if (m_listSelectedPicsIndex.contains(position)) {
            ivImageSelectedState.setImageDrawable(getResources().getDrawable(R.drawable.image_no_selected));
            m_listSelectedPicsIndex.remove(position);
        } else {
            ivImageSelectedState.setImageDrawable(getResources().getDrawable(R.drawable.image_selected));
            m_listSelectedPicsIndex.add(position);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
                if (m_listSelectedPicsIndex.size() != 0) {
                    // Each index is looked up in the old name list before that list is rebuilt, so
                    // the indices still refer to the names the user saw.
                    for (Integer listIndex : m_listSelectedPicsIndex) {
                        String picPathName = m_listZoomPicsName.get(listIndex);
                        String strWPicDir = m_strWriteDir + picPathName;
                        File fileSCreenPic = new File(strWPicDir);
                        // Both copies share the file name; the boolean result of delete is
                        // ignored, so a file that is already gone does not stop the loop.
                        fileSCreenPic.delete();

                        String strRPicDir = m_strReadDir + picPathName;
                        File filePhotoPic = new File(strRPicDir);
                        filePhotoPic.delete();
                    }

                    // Names are reloaded from the write directory rather than removed one by one,
                    // so the grid matches what is left on disk and positions start again at 0.
                    m_listZoomPicsName.clear();
                    m_strArrayPicsName = new File(m_strWriteDir).list();
                    m_listZoomPicsName.addAll(Arrays.asList(m_strArrayPicsName));

                    m_btnCancel.setVisibility(View.GONE);
                    m_btnBack.setVisibility(View.VISIBLE);
                    m_ivDelete.setVisibility(View.VISIBLE);
                    m_btnSelectAll.setVisibility(View.GONE);
                    m_layoutDelete.setVisibility(View.GONE);

                    m_bIsSelectState = false;
                    // Old indices no longer match the rebuilt list, so the selection is emptied
                    // before the grid redraws.
                    m_listSelectedPicsIndex.clear();
                    m_adapter.notifyDataSetChanged();

                } else {
                    // With nothing selected the screen stays in select mode and only shows a hint.
                    ToastUtil.showToastTips(R.string.image_gridview_select_item);
                }
                break;
            case R.id.btn_left:
                // Cancel returns to browse mode, resets the select-all label for next time and
                // drops any selection.
                m_bIsSelectAll = false;
                m_bIsSelectState = false;

                m_btnCancel.setVisibility(View.GONE);
                m_btnBack.setVisibility(View.VISIBLE);
                m_ivDelete.setVisibility(View.VISIBLE);
                m_btnSelectAll.setText(R.string.image_gridview_select_all);
                m_btnSelectAll.setVisibility(View.GONE);
                m_layoutDelete.setVisibility(View.GONE);

                m_listSelectedPicsIndex.clear();
                m_adapter.notifyDataSetChanged();
                break;
            case R.id.btn_right:
                if (!m_bIsSelectAll) {
                    m_bIsSelectAll = true;
                    // The adapter draws every checkmark from the index list. This refresh only
                    // schedules a repaint of the marks, and the order relative to filling the
                    // list does not matter.
                    m_adapter.notifyDataSetChanged();

                    m_listSelectedPicsIndex.clear();
                    // Select-all stores every position from 0 to size-1, e.g. four names give [0,
                    // 1, 2, 3].
                    for (int i = 0; i < m_listZoomPicsName.size(); i++) {
                        m_listSelectedPicsIndex.add(i);
                    }

                    m_btnSelectAll.setText(R.string.image_gridview_deselect_item);
                } else {
                    // A second press clears every mark and restores the select-all label.
                    m_bIsSelectAll = false;
                    m_adapter.notifyDataSetChanged();

                    m_listSelectedPicsIndex.clear();

                    m_btnSelectAll.setText(R.string.image_gridview_select_all);
                }
                break;
            case R.id.iv_more:
                toSelectState();
                break;
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Enters select mode with an empty selection; both the long press and the more icon lead here,
     * and the refresh makes every cell show its unselected mark.
     */
    private void toSelectState() {
        m_bIsSelectState = true;
        m_bIsSelectAll = false;

        m_listSelectedPicsIndex.clear();
        m_btnBack.setVisibility(View.GONE);
        m_ivDelete.setVisibility(View.GONE);
        m_btnCancel.setVisibility(View.VISIBLE);
        m_btnCancel.setText(R.string.all_cancel);
        m_btnSelectAll.setVisibility(View.VISIBLE);
        m_btnSelectAll.setText(R.string.image_gridview_select_all);
        m_layoutDelete.setVisibility(View.VISIBLE);

        m_adapter.notifyDataSetChanged();
    }

    @Override
    public void requestPermissionsSuccess() {
        init();
    }

    @Override
    public void requestPermissionsFail() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper gets the first look at the results; only results it does not handle reach the
        // base class.
        if (m_permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            //权限请求结果，并已经处理了该回调
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Serves m_listZoomPicsName to the grid; its count follows that list, so the list has to be
     * reloaded before notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_listZoomPicsName.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listZoomPicsName.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position; //必须要有
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;

            if (view == null) {
                //第一次的时候，converView for null.需要我们自己加载并且设置setTag
                view = View.inflate(MaLocalShotScreenActivity.this, R.layout.item_local_shot_screen, null);

                holder = new ViewHolder();
                holder.flImage = (FrameLayout) view.findViewById(R.id.fl_image);
                holder.ivLocalShotScreen = (ImageView) view.findViewById(R.id.iv_local_shot_screen);//显示图片

                holder.ivImageSelectedState = (ImageView) view.findViewById(R.id.iv_image_selected_state);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The picture is decoded from the write directory on every bind; a file that cannot be
            // decoded gives a null bitmap and an empty cell.
            Bitmap bitmap = BitmapFactory.decodeFile(m_strWriteDir + m_listZoomPicsName.get(position));

            // Padding values are in pixels.
            holder.flImage.setPadding(4, 2, 4, 2);
            holder.ivLocalShotScreen.setImageBitmap(bitmap);
            // The mark is hidden outside select mode, so a recycled cell never carries a checkmark
            // into browse mode.
            holder.ivImageSelectedState.setVisibility(m_bIsSelectState ? View.VISIBLE : View.GONE);

            if (m_bIsSelectState) {
                // In select mode every cell shows whether its position is in the selection list,
                // so a later redraw keeps single taps and select-all alike.
                holder.ivImageSelectedState.setImageResource(m_listSelectedPicsIndex.contains(position) ? R.drawable.image_selected : R.drawable.image_no_selected);
            }

            return view;
        }

    }

}
