/*
 * Shows one two-level tree of ColorAndSizeAttr records and lets the user edit it, with type 1, 2
 * or 3 choosing the labels in hints and hints_add. Records with group_id 0 are groups, and every
 * other record belongs to the group whose id equals its group_id. The flat list colorAndSizeAttrs
 * is the one source of data. Adds and group deletes change it, and colorAndSizeToMulItm then
 * rebuilds the tree handed to ManageAdapter. Renames and child deletes touch only their own row.
 * newInstance supplies the list and getColorAndSizeAttrs hands the same edited list back.
 */
package com.selretix.clothjxc.productmanage;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.purchase.ColorAndSizeAttr;
import com.selretix.clothjxc.utils.MySharePreference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ManageFragment extends Fragment {
    private static final String TAG = "ManageFragment";
    private static final String ARG_PARAM1 = "type";
    private static final String ARG_PARAM2 = "data";
    ManageAdapter manageAdapter;
    List<? extends MultiItemEntity> multiItemEntities;
    /**
     * Used as an index type-1 into hints and hints_add, so it must be 1, 2 or 3 before
     * onCreateView runs.
     */
    private int type;
    /**
     * Read when the fragment object is built; field initializers run before either constructor
     * body, so the label arrays below already see the stored size and color names.
     */
    Map<String,String> mapAttr=MySharePreference.getAttr();
    /**
     * Each label array is indexed by type-1: index 0 for type 1, index 1 for size, index 2 for
     * color.
     */
    String[] tabs={"分类管理",mapAttr.get("size")+"管理",mapAttr.get("color")+"管理"};
    String[] hints={"分类",mapAttr.get("size"),mapAttr.get("color")};
    String[] hints_add={"基础分类",mapAttr.get("size")+"组",mapAttr.get("color")+"组"};
    /**
     * Held by reference, so records added, renamed or removed here also change the list that was
     * passed to newInstance.
     */
    ArrayList<ColorAndSizeAttr> colorAndSizeAttrs;

    public ManageFragment(ArrayList<ColorAndSizeAttr> colorAndSizeAttrs) {
        this.colorAndSizeAttrs=colorAndSizeAttrs;
    }

    /**
     * Lets the system recreate the fragment; colorAndSizeAttrs is then null until onCreate reads
     * it back from the arguments.
     */
    public ManageFragment() {
    }


    /**
     * Keeps the list in the field for direct use and also stores type and list in the arguments
     * bundle.
     */
    public static ManageFragment newInstance(int type,ArrayList<ColorAndSizeAttr> colorAndSizeAttrs) {
        ManageFragment fragment = new ManageFragment(colorAndSizeAttrs);
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, type);
        // The list is also stored in the arguments. When the fragment is recreated without it,
        // onCreate reads the list back from there.
        args.putSerializable(ARG_PARAM2, colorAndSizeAttrs);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            new Gson();

            type = getArguments().getInt(ARG_PARAM1);
            // The list is taken from the arguments only when the constructor left the field empty,
            // so a live list from newInstance is kept as it is.
            if (colorAndSizeAttrs == null)
                colorAndSizeAttrs = (ArrayList<ColorAndSizeAttr>) getArguments().getSerializable(ARG_PARAM2);

        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_manage, container, false);
        RecyclerView recyclerView=view.findViewById(R.id.rv_manage);
        TextView tv_add=view.findViewById(R.id.tv_add);
        tv_add.setText("增加"+hints_add[type-1]+":");
        Button btn_add=view.findViewById(R.id.btn_add);
        EditText et_add=view.findViewById(R.id.et_add);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank input only shows a toast; nothing is added.
                if (TextUtils.isEmpty(et_add.getText().toString())) {
                    Toast.makeText(getContext(),hints_add[type-1]+"名称不能为空",Toast.LENGTH_SHORT).show();
                } else {
                    switch (type) {
                        case 1:
                            addItem(et_add.getText().toString());
                            break;
                        case 2:
                            // Types 2 and 3 refuse a group name equal to the size or color label
                            // itself, while type 1 skips this check; clashes with existing groups
                            // are checked inside addItem for all types.
                            if (et_add.getText().toString().equals(mapAttr.get("size")))
                                DlgWgt.showDialogAlert(getContext(),"输入的"+hints_add[type-1] + "重复");
                            else
                                addItem(et_add.getText().toString());
                            break;
                        case 3:
                            if (et_add.getText().toString().equals(mapAttr.get("color")))
                                DlgWgt.showDialogAlert(getContext(),"输入的"+hints_add[type-1] + "重复");
                            else
                                addItem(et_add.getText().toString());
                            break;
                    }
                }
            }
        });
        // Builds the tree from the flat list; expandAll opens every group so children show at
        // once.
        multiItemEntities = colorAndSizeToMulItm(colorAndSizeAttrs);
        manageAdapter=new ManageAdapter((List) multiItemEntities);
        manageAdapter.expandAll();
        manageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Group rows toggle between open and closed; child rows flip their record's
                // selected flag and redraw only that row.
                if (adapter.getItem(position) instanceof AbstractExpandableItem) {
                    Log.d(TAG, "onItemClick: 一级");

                    if (((AbstractExpandableItem) adapter.getItem(position)).isExpanded()) {
                        adapter.collapse(position);
                    } else {
                        adapter.expand(position);
                    }
                }else {
                    Log.d(TAG, "onItemClick: 二级");

                    ((SecondLevel)adapter.getItem(position)).getSecond_level().setSelected(!((SecondLevel)adapter.getItem(position)).getSecond_level().isSelected());
                    adapter.notifyItemChanged(position);
                }
            }
        });


        manageAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ColorAndSizeAttr colorAndSizeAttr1;
                // The record behind the tapped row is read first from its group or child wrapper,
                // because the add and edit dialogs both need it.
                if (adapter.getItem(position) instanceof AbstractExpandableItem) {
                    colorAndSizeAttr1 = ((FirstLevel) adapter.getItem(position)).getFirst_level();
                }else {
                    colorAndSizeAttr1 = ((SecondLevel) adapter.getItem(position)).getSecond_level();
                }
                switch (view.getId()) {
                    case R.id.cb_default:
                        Log.d(TAG, "onItemChildClick: 选择是否默认");
                        break;
                    case R.id.iv_add:
                        // One-element array so the dialog's listener, an inner class, can store
                        // the text; a captured local must be effectively final.
                        final String[] input={""};
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("在 "+ colorAndSizeAttr1.getName() +" "+hints_add[type-1]+"新增"+hints[type-1]);
                        View dialog_view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_one_edittext, null);
                        TextView tv_input=dialog_view.findViewById(R.id.tv_input);
                        EditText et_input=dialog_view.findViewById(R.id.et_input);
                        tv_input.setText("输入新增的"+hints[type-1]+":");


                        builder.setView(dialog_view);

                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                input[0] =et_input.getText().toString();
                                switch (type) {
                                    case 2:
                                        // For size and color, a child named the same as the stored
                                        // default name is refused and the handler returns without
                                        // adding anything.
                                        if (input[0].equals(mapAttr.get("defaultSize"))){
                                            Toast.makeText(getContext(),hints[type-1]+"名称重复",Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        break;
                                    case 3:
                                        if (input[0].equals(mapAttr.get("defaultColor"))){
                                            Toast.makeText(getContext(),hints[type-1]+"名称重复",Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        break;
                                }
                                // One pass over all records does two jobs for children of the
                                // tapped record (group_id equal to its id): it flags a name clash
                                // and finds the largest id. Children with ids 3 and 5 give a new
                                // id of 6; a group with no children gives 1. Ids are compared only
                                // among siblings.
                                boolean jud_repeat=false;
                                int max_child_id_num=0;
                                for (ColorAndSizeAttr colorAndSizeAttr:colorAndSizeAttrs){
                                     if (colorAndSizeAttr.getName().equals(input[0])&&colorAndSizeAttr.getGroup_id()==colorAndSizeAttr1.getId()){
                                         Toast.makeText(getContext(),hints[type-1]+"名称重复",Toast.LENGTH_SHORT).show();
                                         jud_repeat=true;
                                     }
                                     if (colorAndSizeAttr.getGroup_id()==colorAndSizeAttr1.getId()){
                                         if (colorAndSizeAttr.getId()>max_child_id_num){
                                             max_child_id_num=colorAndSizeAttr.getId();
                                         }

                                     }
                                }
                                if (!jud_repeat){
                                    Log.d(TAG, "onClick: 新增");
                                    // The new record's group_id is the tapped record's id, so
                                    // colorAndSizeToMulItm places it under that group.
                                    ColorAndSizeAttr colorAndSizeAttr =new ColorAndSizeAttr(input[0],colorAndSizeAttr1.getId(),max_child_id_num+1);
                                    colorAndSizeAttrs.add(colorAndSizeAttr);
                                    // The whole tree is rebuilt from the list instead of inserting
                                    // one row, then reopened with expandAll so the new child is
                                    // visible.
                                    multiItemEntities = colorAndSizeToMulItm(colorAndSizeAttrs);
                                    adapter.setNewData(multiItemEntities);
                                    adapter.notifyDataSetChanged();
                                    adapter.expandAll();
                                }
                            }
                        });

                        builder.show();

                        break;
                    case R.id.iv_edit:
                        final String[] edit={""};
                        final AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
                        builder1.setTitle("更改"+hints[type-1]+":"+colorAndSizeAttr1.getName());
                        View dialog_view1 = LayoutInflater.from(getContext()).inflate(R.layout.dialog_one_edittext, null);
                        TextView tv_input1=dialog_view1.findViewById(R.id.tv_input);
                        EditText et_input1=dialog_view1.findViewById(R.id.et_input);
                        tv_input1.setText("输入修改后的"+hints[type-1]+":");

                        builder1.setView(dialog_view1);

                        builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                edit[0]=et_input1.getText().toString();
                                // An unchanged name ends the handler here with no clash check.
                                if (edit[0].equals(colorAndSizeAttr1.getName()))
                                    return;
                                boolean jud_repeat=false;
                                // Clash check among records sharing the edited record's group_id,
                                // that is its siblings, or all groups when a group is being
                                // renamed.
                                for (ColorAndSizeAttr colorAndSizeAttr:colorAndSizeAttrs){
                                    if (colorAndSizeAttr.getName().equals(edit[0])&&colorAndSizeAttr.getGroup_id()==colorAndSizeAttr1.getGroup_id()){
                                        Toast.makeText(getContext(),hints[type-1]+"名称重复",Toast.LENGTH_SHORT).show();
                                        jud_repeat=true;
                                    }
                                }
                                if (!jud_repeat){
                                    // Empty input keeps the old name; only this row is redrawn and
                                    // the tree is not rebuilt.
                                    colorAndSizeAttr1.setName(TextUtils.isEmpty(edit[0])?colorAndSizeAttr1.getName():edit[0]);
                                    adapter.notifyItemChanged(position);
                                }

                            }
                        });

                        builder1.show();
                        break;
                    case R.id.iv_delete:
                        if (adapter.getItem(position) instanceof AbstractExpandableItem) {
                            ColorAndSizeAttr colorAndSizeAttr = ((FirstLevel) adapter.getItem(position)).getFirst_level();
                            // Records flagged set_default are never deleted; a dialog says so
                            // instead.
                            if (colorAndSizeAttr.isSet_default()){
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(getContext());
                                builder2.setTitle("无法删除");
                                builder2.setMessage("默认不支持删除");
                                builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                builder2.show();
                            }else {
                                // Deleting a group also drops all its children, and deleteItem
                                // rebuilds the tree itself.
                                deleteItem(1, colorAndSizeAttr);
                            }

                        } else {
                            ColorAndSizeAttr colorAndSizeAttr = ((SecondLevel) adapter.getItem(position)).getSecond_level();
                            if (colorAndSizeAttr.isSet_default()){
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(getContext());
                                builder2.setTitle("无法删除");
                                builder2.setMessage("默认不支持删除");
                                builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                builder2.show();
                            }else {
                                // deleteItem(2) only removes the record from the list, so the
                                // matching row is removed from the adapter here without a rebuild.
                                deleteItem(2, colorAndSizeAttr);
                                adapter.remove(position);
                            }

                        }
                        break;

                }
            }

        });
        recyclerView.setAdapter(manageAdapter);
        // Three columns: group rows span all three, so children line up three to a row beneath
        // their group.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize=1;
                // first-level items take the full row
                if (manageAdapter.getData().get(position).getItemType() == 0) {
                    spanSize=3;
                }else {
                    spanSize=1;
                }
                return spanSize;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),LinearLayout.VERTICAL));
        return view;
    }
    /**
     * Adds a new group (group_id 0) named Input for any type. A name clash with an existing group
     * stops it. Otherwise the new id is the largest group id plus one, so groups with ids 1, 2 and
     * 4 give 5. On success the tree is rebuilt and every group is expanded.
     */
    public void addItem(String Input){
        boolean jud_repeat=false;
        int max_child_id_num=0;
        for (ColorAndSizeAttr colorAndSizeAttr:colorAndSizeAttrs){
            if (colorAndSizeAttr.getName().equals(Input)&&colorAndSizeAttr.getGroup_id()==0){
                Toast.makeText(getContext(),hints[type-1]+"名称重复",Toast.LENGTH_SHORT).show();
                jud_repeat=true;
            }
            if (colorAndSizeAttr.getGroup_id()==0){
                if (colorAndSizeAttr.getId()>max_child_id_num){
                    max_child_id_num=colorAndSizeAttr.getId();
                }

            }
        }
        if (!jud_repeat){
            Log.d(TAG, "onClick: 新增");
            ColorAndSizeAttr colorAndSizeAttr =new ColorAndSizeAttr(Input,0,max_child_id_num+1);
            colorAndSizeAttrs.add(colorAndSizeAttr);
            multiItemEntities = colorAndSizeToMulItm(colorAndSizeAttrs);
            manageAdapter.setNewData((List) multiItemEntities);
            manageAdapter.notifyDataSetChanged();
            manageAdapter.expandAll();

        }
    }
    /**
     * i selects the kind of delete. 2 removes one child record from the list and leaves the view
     * to the caller. 1 removes a group together with every record whose group_id equals its id,
     * then rebuilds the tree. Other values do nothing.
     */
    private void deleteItem(int i, ColorAndSizeAttr colorAndSizeAttrs1){
        Log.d(TAG, "deleteItem: "+colorAndSizeAttrs1);
        if (i==2){
            colorAndSizeAttrs.remove(colorAndSizeAttrs1);
            Log.d(TAG, "deleteItem: "+colorAndSizeAttrs);
        }else if (i==1){

            // Iterator.remove is used because removing from the list inside a for-each loop over
            // it throws ConcurrentModificationException.
            for (Iterator<ColorAndSizeAttr> iterator2 = colorAndSizeAttrs.iterator(); iterator2.hasNext();){
                if (iterator2.next().getGroup_id()==colorAndSizeAttrs1.getId()){
                    iterator2.remove();
                }
            }
            colorAndSizeAttrs.remove(colorAndSizeAttrs1);
            multiItemEntities = colorAndSizeToMulItm(colorAndSizeAttrs);
            manageAdapter.setNewData((List) multiItemEntities);
            manageAdapter.notifyDataSetChanged();
            manageAdapter.expandAll();
            Log.d(TAG, "deleteItem: "+colorAndSizeAttrs);

        }

    }
    /**
     * Turns the flat list into the adapter's top-level entries: one FirstLevel per group_id 0
     * record, in list order, each holding its children as SecondLevel sub-items.
     */
    private List<? extends MultiItemEntity> colorAndSizeToMulItm(ArrayList<ColorAndSizeAttr> colorAndSizeAttrs){
        List<MultiItemEntity> MultiItemEntities = new ArrayList<>();
        // first_level1 is filled in the same step as MultiItemEntities, so index i names the same
        // group in both; the second pass looks up ids in first_level1 and adds children through
        // MultiItemEntities.
        List<FirstLevel> first_level1=new ArrayList<>();
        if (colorAndSizeAttrs !=null&& colorAndSizeAttrs.size()!=0) {

            for (ColorAndSizeAttr colorAndSizeAttr : colorAndSizeAttrs) {
                if (colorAndSizeAttr.getGroup_id() == 0) {
                    FirstLevel firstLevel = new FirstLevel(colorAndSizeAttr);
                    MultiItemEntities.add(firstLevel);
                    first_level1.add(new FirstLevel(colorAndSizeAttr));
                }


            }
        }
        // Each child is matched against every group id, and children keep list order within a
        // group. A child whose group_id matches no group is left out: records A (id 1, group 0), b
        // (id 1, group 1) and c (id 2, group 7) yield A with the single child b.
        for (ColorAndSizeAttr colorAndSizeAttr1 : colorAndSizeAttrs) {
            for (int i = 0; i < first_level1.size(); i++) {
                if (colorAndSizeAttr1.getGroup_id() != 0 && colorAndSizeAttr1.getGroup_id() == first_level1.get(i).getFirst_level().getId()) {

                    ((FirstLevel) MultiItemEntities.get(i)).addSubItem(new SecondLevel(colorAndSizeAttr1));

                }
            }
        }
        // This logs the first group's children. An empty tree is skipped, for example after the
        // last group is deleted.
        if (!MultiItemEntities.isEmpty()) {
            Iterator<SecondLevel> iterator = ((FirstLevel) MultiItemEntities.get(0)).getSubItems().iterator();
            while (iterator.hasNext()) {
                SecondLevel second_level1 = iterator.next();
                Log.d(TAG, "colorAndSizeToMulItm: "+second_level1);
            }
        }
        return MultiItemEntities;
    }

    /**
     * Returns the same list object this fragment edits, so the caller sees every add, rename and
     * delete made here.
     */
    public ArrayList<ColorAndSizeAttr> getColorAndSizeAttrs() {
        return colorAndSizeAttrs;
    }
}
