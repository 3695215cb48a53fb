/*
 * Builds and shows a tree of contacts in a ListView. The tree starts with a local-contacts root
 * that holds entries from the local database, followed by the SIP organisation structure; in
 * offline mode the offline user list replaces both. From the tree the user can expand departments,
 * filter by keyword, open a person's detail screen, tick members to create or modify a group, and
 * add, edit or delete local contacts. refreshOutlines fills allElements as the flat source and
 * puts the top-level nodes in baseOutlines and outlines; toggleExpand and expandNode then insert
 * each node's children right after it. Results from background work arrive in resultHandler, which
 * dismisses dialogs, shows toasts and rebuilds the tree through INIT_DATA.
 */
package com.dordetia.activity.singlecall;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetia.activity.MenuTab;
import com.dordetia.activity.R;
import com.dordetia.db.DBHelper;
import com.dordetia.db.entity.LocalContacts;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.entity.BaseBean;
import com.dordetia.jsoa.activity.orgstructure.OffLineUserHelper;
import com.dordetia.jsoa.activity.orgstructure.OffLineUserHelper.OnUserChangedListener;
import com.dordetia.jsoa.activity.utils.ArraySort;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.sip.implement.GroupCall;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener.DataRefreshListener;
import com.dordetia.sip.lib.GlobalSipPhoneListener.GroupExtenStateListener;
import com.dordetia.sip.lib.GlobalSipPhoneListener.LoginResultListener;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.util.AppUtil;
import com.dordetia.utils.GroupOperation;
import com.dordetia.utils.http.CallBackUtil;
import com.dordetia.utils.http.OkHttpUtil;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fragment that is also its own click, long-click, offline-user, data-refresh, group-state and
 * login listener. The three global SIP listeners are attached in onStart and detached in onStop.
 */
public class ContactsFragment extends Fragment implements OnClickListener,
		OnItemClickListener, OnItemLongClickListener, OnUserChangedListener, 
		DataRefreshListener, GroupExtenStateListener, LoginResultListener{

	private static final String TAG = "ContactsFragment";
	/**
	 * Rows currently shown, possibly narrowed by the keyword filter; the adapter renders this list
	 * by reference. Because it is a CopyOnWriteArrayList, the filter loops can call remove while
	 * iterating a snapshot without a ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList<OrgElement> outlines = new CopyOnWriteArrayList<OrgElement>();
	/**
	 * Unfiltered copy of the visible tree, expanded and collapsed like outlines; each keyword edit
	 * restarts filtering from this list.
	 */
	private CopyOnWriteArrayList<OrgElement> baseOutlines = new CopyOnWriteArrayList<OrgElement>();
	/**
	 * Every node of the current data source in source order; expanding a node scans it for
	 * elements whose parent equals the node's id.
	 */
	private ArrayList<OrgElement> allElements = new ArrayList<OrgElement>();
	private OutlineAdapter outlineAdapter = null;

	/**
	 * Used only by onUserChanged to post the rebuild onto this thread's looper.
	 */
	private Handler handler = new Handler();
	private ListView listView = null;

	private View intervalLine;
	private FrameLayout frameArea;
	private Button addGroupButton;
	private EditText groupNameEdit;
	private EditText keywordEdit;
	private LinearLayout addGroupArea;
	private LinearLayout searchArea;

	private ImageView addContactView;// 添加一个联系人
	private ImageView addGroupView;// 添加群组
	// 在线状态
	private Drawable publicOffLineIcon;
	private Drawable publicOnLineIcon;
	private Drawable privateOffLineIcon;
	private Drawable doubleOffLineIcon;
	private Drawable doubleOnLineIcon;
	// 指挥中心layout
	private RelativeLayout commandCenterLayout;
	// 底部线
	private View bottomLine;
	/**
	 * Number looked up with SipUtil.getOrgElementByNum when the command-centre row is tapped.
	 */
	private String commandCenterNum = "0";// 指挥中心号码
	private LinearLayout callRecordLayout;// 呼叫记录
	// 联系人上面的横线和布局
	private LinearLayout topLayout;
	private View topLine;
	/**
	 * Size of the list after the local-contacts root and local entries are added in
	 * appendLocalContacts.
	 */
	private int itemCount = 0;// 本地联系人节点及条目数

	/**
	 * The selected* fields are filled by onItemLongClick from the pressed row and read by the
	 * context menu and the edit dialog; a selectedId of "-1" marks a press on a row that is not a
	 * local contact.
	 */
	private String selectedId = "";
	private String selectedName = "";
	private String selectedSipNum = "";
	private String selectedDeptName = "";
	private String selectedOfficeName = "";

	/**
	 * Static, so ticked members outlive the instance and getSelectedSipNums can read them without
	 * one. LinkedHashMap keeps insertion order, so numbers come out in the order they were ticked.
	 * refreshOutlines clears it, then expansion adds back every user whose number appears in
	 * members.
	 */
	public static Map<OrgElement, Boolean> selectedElements = new LinkedHashMap<OrgElement, Boolean>();

	public SharedPreferences preferences;
	private String localUserName;// 本机用户名
	private ProgressDialog progressDialog;
	private String groupName;
	private String groupNum;
	/**
	 * Names and numbers of the current group's members joined into one string by
	 * buildMembersString; expansion pre-ticks users whose number is a substring of it.
	 */
	private String members = "";
	private OffLineUserHelper offLineUserHelper;

	/**
	 * When true the adapter shows checkboxes even while the add-group area is hidden.
	 */
	private boolean selectMode = false;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * results posted from HTTP callbacks, group operations and listeners are all handled on that
	 * thread.
	 */
	private Handler resultHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Group creation result: the "res" text is matched by substring, and the order of the
			// checks matters. "success" is tested first, then "failed" together with "exist", and
			// any text that matches nothing falls through to the no-permission toast.
			case GroupOperation.CREATE_GROUP:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				addGroupButton.setEnabled(true);
				// On success the selection is cleared, the button label drops back to a count of
				// 0, and the hosting activity is finished.
				if (msg.getData().getString("res").contains("success")) {
					Toast.makeText(getActivity(), "创建成功", Toast.LENGTH_SHORT)
							.show();
					groupNameEdit.setText("");
					selectedElements.clear();
					outlineAdapter.notifyDataSetChanged();
					addGroupButton.setText("确定（" + selectedElements.size() + "）");
					if (getActivity() != null) {
						getActivity().finish();
					}
				} else if (msg.getData().getString("res").contains("failed")
						&& msg.getData().getString("res").contains("exist")) {
					Toast.makeText(getActivity(), "创建失败，该组已存在",
							Toast.LENGTH_SHORT).show();
				} else if (msg.getData().getString("res")
						.contains("server error")) {
					Toast.makeText(getActivity(), "服务器错误", Toast.LENGTH_SHORT)
							.show();
				} else if (msg.getData().getString("res")
						.contains("parameter error")) {
					Toast.makeText(getActivity(), "参数错误", Toast.LENGTH_SHORT)
							.show();
				} else if (msg.getData().getString("res").contains("out of")) {
					Toast.makeText(getActivity(), "组号超出范围", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getActivity(), "没有权限，请联系管理员授权",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Shows the "res" text verbatim; validateGroupForm uses it for its messages, and it
			// also re-enables the button and dismisses any progress dialog.
			case GroupOperation.CREATE_GROUP_TOAST:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				addGroupButton.setEnabled(true);
				Toast.makeText(getActivity(), msg.getData().getString("res"),
						Toast.LENGTH_SHORT).show();
				break;
			case GroupOperation.CREATE_GROUP_NETWORK_TOAST:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				addGroupButton.setEnabled(true);
				Toast.makeText(getActivity(), "网络异常，创建失败",
						Toast.LENGTH_SHORT).show();
				break;
			// Rebuilds the whole tree; sent by buildMembersString, onLoginResult and
			// onDataRefresn.
			case GroupOperation.INIT_DATA:
				refreshOutlines();
				break;
			// Same matching and order as CREATE_GROUP, with modify wording in the toasts.
			case GroupOperation.MODIFY_GROUP:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				addGroupButton.setEnabled(true);
				if (msg.getData().getString("res").contains("success")) {
					Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT)
							.show();
					groupNameEdit.setText("");
					selectedElements.clear();
					outlineAdapter.notifyDataSetChanged();
					addGroupButton.setText("确定（" + selectedElements.size() + "）");
					if (getActivity() != null) {
						getActivity().finish();
					}
				} else if (msg.getData().getString("res").contains("failed")
						&& msg.getData().getString("res").contains("exist")) {
					Toast.makeText(getActivity(), "修改失败，该组已存在",
							Toast.LENGTH_SHORT).show();
				} else if (msg.getData().getString("res")
						.contains("server error")) {
					Toast.makeText(getActivity(), "服务器错误", Toast.LENGTH_SHORT)
							.show();
				} else if (msg.getData().getString("res")
						.contains("parameter error")) {
					Toast.makeText(getActivity(), "参数错误", Toast.LENGTH_SHORT)
							.show();
				} else if (msg.getData().getString("res").contains("out of")) {
					Toast.makeText(getActivity(), "组号超出范围", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getActivity(), "没有权限，请联系管理员授权",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case GroupOperation.MODIFY_GROUP_NETWORK_TOAST:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				addGroupButton.setEnabled(true);
				Toast.makeText(getActivity(), "网络异常，修改失败",
						Toast.LENGTH_SHORT).show();
				break;
			// Sync of a local contact succeeded. msg.obj is the row id that requestLocalLinkman
			// boxed as a Long, and the row's STATUS decides which toast text to show.
			case JsoaGlobalVar.LOCAL_CONTACTS_SUCCESS:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					// Any exception here, such as a missing row or a non-Long obj, is caught so
					// the tree is still refreshed below.
					long localId = (Long) msg.obj;
					String text = "";
					LocalContacts localContacts = DBHelper.getInstance()
							.getLocalContactsById(localId);
					String action = localContacts.getSTATUS();
					if (action != null && !"".equals(action)) {
						if ("addcontact".equals(action)) {
							text = CmaSipPhoneHelper.getInstance().getContext()
									.getString(R.string.add_ok);
						} else if ("editcontact".equals(action)) {
							text = CmaSipPhoneHelper.getInstance().getContext()
									.getString(R.string.update_ok);
						} else if ("delcontact".equals(action)) {
							text = CmaSipPhoneHelper.getInstance().getContext()
									.getString(R.string.del_ok);
						}
						Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT)
								.show();
					}

					// A confirmed delete removes the row for good; an add or edit keeps the row
					// and marks it "success", so its status no longer names a pending action.
					if (!"".equals(action) && "delcontact".equals(action)) {
						// 删除数据库中的记录
						DBHelper.getInstance().deleteLocalContactsById(localId);
					} else {
						// 记录同步成功
						DBHelper.getInstance().updateLocalContactsStatusById(
								localId, "success");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				refreshOutlines();
				break;
			// The local database was already changed before the request, so the tree is still
			// rebuilt and the toast tells the user the change awaits sync.
			case JsoaGlobalVar.LOCAL_CONTACTS_ERROR:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getActivity(), "本地处理成功，待同步",
						Toast.LENGTH_SHORT).show();
				refreshOutlines();
				break;
			default:
				break;
			}
		}

	};
	
	private MenuTab host;
	
	/**
	 * With this constructor host stays null, so bindViews hides the top bar and the call-record
	 * row is never shown to be clicked.
	 */
	public ContactsFragment() {
	}
	
	/**
	 * host gives access to the tab container used when the call-record row is clicked.
	 */
	public ContactsFragment(MenuTab context) {
		this.host = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// preferences is only filled here when it was not set before onCreate.
		if (preferences == null) {
			preferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		}
		// A wait dialog is shown only while the organisation structure is missing and
		// AppUtil.recordingVideo is still false; onLoginResult sets that flag and dismisses the
		// dialog once the structure arrives.
		if (!AppUtil.recordingVideo && CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getOrgStruct() == null) {
			showProgress(
					getActivity(),
					CmaSipPhoneHelper.getInstance().getContext().getString(R.string.please_wait),
					CmaSipPhoneHelper.getInstance().getContext().getString(R.string.get_org_waiting));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// bindViews must run before refreshOutlines, which uses listView, keywordEdit and
		// addGroupButton.
		View view = inflater
				.inflate(R.layout.my_dordetia_contacts_main, container, false);
		bindViews(view);
		refreshOutlines();
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registered here so that login, group-state and refresh events rebuild the list only
		// while the fragment is started.
		CmaSipPhoneHelper.getInstance().getGlobalListener().addLoginResultListener(this);
		CmaSipPhoneHelper.getInstance().getGlobalListener().addGroupExtenStateListener(this);
		CmaSipPhoneHelper.getInstance().getGlobalListener().addDataRefreshListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing the keyword fires the text watchers, which restore the unfiltered tree on every
		// resume.
		keywordEdit.setText("");
	}

	@Override
	public void onStop() {
		super.onStop();
		// The listeners added in onStart are removed here. While stopped, refresh and group-state
		// events do not reach this fragment.
		CmaSipPhoneHelper.getInstance().getGlobalListener().removeLoginResultListener(this);
		CmaSipPhoneHelper.getInstance().getGlobalListener().removeGroupExtenStateListener(this);
		CmaSipPhoneHelper.getInstance().getGlobalListener().removeDataRefreshListener(this);
	}

	private void refreshOutlines() {
		// Clearing all four collections first means a rebuild never mixes old and new nodes;
		// selections are rebuilt from members during expansion.
		selectedElements.clear();
		outlines.clear();
		baseOutlines.clear();
		allElements.clear();
		// 存放返回的结果
		List<OrgElement> result = new ArrayList<OrgElement>();
		// 将本地联系人放入列表中
		appendLocalContacts(result);
		// 将组织结构存入result
		if (CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getOrgStruct() != null) {
			// The organisation structure is appended after the local entries, so the
			// local-contacts root is always the first top-level row.
			result.addAll(CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getOrgStruct());
		}
		// 如果是离线模式，显示离线人员
		if (JsoaGlobalVar.isOffLineMode) {
			// In offline mode the offline user list replaces result entirely, including the local
			// contacts added above.
			result = loadOfflineUsers();
		}
		// Only level-0 nodes become visible at first; every node stays in allElements so its
		// children can be found later.
		if (result.size() > 0) {
			for (OrgElement element : result) {
				if (element.getLevel() == 0) {
					outlines.add(element);
					baseOutlines.add(element);
				}
			}
			allElements.addAll(result);
		}
		// The adapter is only rebuilt when there is something to show; otherwise any earlier
		// adapter stays attached and wraps the now empty outlines list.
		if (outlines.size() > 0) {
			DordetiaLog.d(TAG, "getActivity():" + getActivity()
					+ "--mOutlinesList:" + outlines);
			// The adapter holds outlines by reference, so later insertions and removals only need
			// notifyDataSetChanged.
			outlineAdapter = new OutlineAdapter(getActivity(), R.layout.outline,
					outlines);
			listView.setAdapter(outlineAdapter);
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
			registerForContextMenu(listView);// 注册浮动式菜单
		}
		// outlines.size() is read on every pass while toggleExpand inserts children after index i,
		// so the loop also reaches the inserted children and expands every department down the
		// tree. Example: root at 0 expands to [root, c1, c2, Org]; i=1 and i=2 are users and are
		// skipped; i=3 expands Org, and its sub-departments follow the same way.
		for (int i = 0; i < outlines.size(); i++) {
			OrgElement outline = outlines.get(i);
			if ("dep".equals(outline.getType())) {// 当type为部门
				outline.setExpanded(false);
				toggleExpand(i);
			}
		}
		// The button label shows how many members are ticked after pre-ticking from members.
		if (addGroupButton != null) {
			addGroupButton.setText("确定（" + selectedElements.size() + "）");
		}
		// The watcher runs the filter after every edit of the keyword box.
		keywordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// runOnUiThread is skipped when the fragment is detached, because getActivity() is
				// then null.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Filtering always starts from the full visible tree, so deleting
							// characters widens the result again.
							outlines.clear();
							outlines.addAll(baseOutlines);
							if (outlines.size() > 0) {
								if (keywordEdit.getText().toString().length() > 0) {
									// expandNode inserts into outlines while it is being iterated.
									// The iterator is a snapshot, so its indices would be stale.
									// The scan therefore stops after each expansion and starts
									// over until a full pass finds no collapsed node with
									// children. Example: [A] gives [A, B] after A opens; the
									// rescan then opens B, and so on.
									boolean isNeedRecallForSearch = true;
									while (isNeedRecallForSearch) {
										isNeedRecallForSearch = false;
										// 展开所有节点
										int index = 0;
										// index follows the snapshot position, which matches
										// outlines because nothing is inserted before the break.
										for (OrgElement outline : outlines) {
											boolean mHasChild = outline.isMhasChild();
											if (mHasChild && !outline.isExpanded()) {
												expandNode(index);
												isNeedRecallForSearch = true;
												break;
											}
											index++;
										}
									}
									// 获取用户搜索关键字
									for (OrgElement outline : outlines) {
										// Leaf rows are dropped when neither their SIP number nor
										// their title contains the keyword; department rows and
										// rows with a null number or title always stay. Example:
										// keyword "12" keeps a row with number "8012" and drops
										// one with number "8099" titled "Bob".
										if (outline != null
												&& outline.getSipNum() != null
												&& !outline.isMhasChild()
												&& outline.getOutlineTitle() != null
												&& !outline
														.getSipNum()
														.contains(
																keywordEdit
																		.getText().toString())
												&& !outline
														.getOutlineTitle()
														.contains(
																keywordEdit
																		.getText().toString())) {
											outlines.remove(outline);
										}
									}
								} else {
									// With an empty keyword the unfiltered tree is shown as is.
									outlines.clear();
									outlines.addAll(baseOutlines);
								}
							}
							if (outlineAdapter != null) {
								// The highlight is cleared because filtering shifts the row
								// positions.
								outlineAdapter.selectedPosition = -1;
								outlineAdapter.notifyDataSetChanged();
							}
						}
					});
				}
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 (delete) and 2 (edit) are the ids switched on in onContextItemSelected.
		menu.add(0, 1, 0,
				R.string.del_contact);
		menu.add(0, 2, 0,
				R.string.update_contact);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;
		// onItemLongClick runs before the menu opens and sets "-1" for rows that are not local
		// contacts, so those rows get a toast instead of an action and the method returns false.
		if (selectedId.equals("-1") ) {
			Toast.makeText(getActivity(), "请选择本地联系人",
					Toast.LENGTH_SHORT).show();
		} else {
			switch (item.getItemId()) {
			case 1:
				// selectedId is still "" when no row was long-pressed, and this check keeps
				// parseLong from running on it.
				if (selectedId != null && !"".equals(selectedId)) {
					// 删除联系人
					deleteLocalContact(Long.parseLong(selectedId));
				}
				break;
			case 2:
				if (selectedId != null && !"".equals(selectedId)) {
					// 修改联系人
					showContactDialog(Long.parseLong(selectedId));
				}
				break;
			default:
				break;
			}
			// The super result is returned only when an action branch was taken.
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * 从已有的联系人中加入本地联系人
	 * 
	 * @param result
	 */
	private void appendLocalContacts(List<OrgElement> result) {
		// 把本地联系人节点放入第一个
		result.add(new OrgElement("-2", CmaSipPhoneHelper
				.getInstance().getContext().getString(R.string.local_contacts),
				true, true, "0", 0, false, "", "", "dep", 0, 0));
		// 获得自己创建的本地联系人
		List<LocalContacts> localContacts = DBHelper.getInstance()
				.getLocalContactsByAddSipNumber(BackResult.phone);
		// The root added above is marked with id "-2"; local entries point to it, onItemLongClick
		// tests for it, and the adapter shows its add button. Rows whose status is "delcontact"
		// are not shown, and any element that SipUtil finds for that number and name is removed
		// from result; every other row becomes a level-1 user node whose id is the local database
		// id as text.
		if (localContacts != null) {
			for (LocalContacts localContact : localContacts) {
				String action = localContact.getSTATUS();
				String sipNumber = localContact.getSIPNUMBER();
				String name = localContact.getNAME();
				if ("delcontact".equals(action)) {
					// 如果为删除联系人，删除已有联系人
					if (sipNumber != null) {
						OrgElement contact = SipUtil.getAllOrgElementByNum(
								sipNumber, name);
						if (contact != null) {
							result.remove(contact);
						}
					}
				} else {
					// Rows still waiting to be synced ("addcontact" or "editcontact") are listed
					// as well, so a local change appears before the server confirms it.
					result.add(new OrgElement(""
							+ localContact.getId(), localContact.getNAME(), true,
							false, "-2", 1, false,
							localContact.getSIPNUMBER(), localContact
									.getSIPNUMBER(), "user", 0, 0, localContact
									.getDEPTNAME(), localContact.getOFFICENAME()));
				}
			}
		}
		// The count includes the root node.
		itemCount = result.size();
	}

	/**
	 * Caches views and status icons and attaches click handlers; getActivity() must be non-null
	 * here, which holds when the view is created.
	 */
	private void bindViews(View view) {
		intervalLine = view.findViewById(R.id.interval_line);
		frameArea = (FrameLayout) view.findViewById(R.id.flArea);
		groupNameEdit = (EditText) view.findViewById(R.id.goup_name_content);
		keywordEdit = (EditText) view.findViewById(R.id.et_contacts_keyword);
		searchArea = (LinearLayout) view
				.findViewById(R.id.rl_search_contacts_area);
		addGroupArea = (LinearLayout) view.findViewById(R.id.ly_add_group_area);
		addGroupButton = (Button) view.findViewById(R.id.btAddGroup);
		addGroupButton.setOnClickListener(this);

		addContactView = (ImageView) view.findViewById(R.id.addcontact);
		addContactView.setOnClickListener(this);
		addGroupView = (ImageView) view.findViewById(R.id.addgroup);
		addGroupView.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.lv_contacts);
		listView.setBackgroundColor(Color.WHITE);  
		listView.setCacheColorHint(Color.TRANSPARENT);		
		bottomLine = view.findViewById(R.id.bottom_line);
		publicOffLineIcon = getActivity().getResources().getDrawable(
				R.drawable.public_web_off_line);
		publicOnLineIcon = getActivity().getResources().getDrawable(
				R.drawable.public_web_on_line);
		privateOffLineIcon = getActivity().getResources().getDrawable(
				R.drawable.private_web_off_line);
		doubleOffLineIcon = getActivity().getResources().getDrawable(
				R.drawable.double_web_off_line);
		doubleOnLineIcon = getActivity().getResources().getDrawable(
				R.drawable.double_web_on_line);
		commandCenterLayout = (RelativeLayout) view
				.findViewById(R.id.command_center);
		commandCenterLayout.setOnClickListener(this);
		addGroupView.setOnClickListener(this);
		callRecordLayout = (LinearLayout) view
				.findViewById(R.id.ly_call_record);
		callRecordLayout.setOnClickListener(this);

		// 联系人上面横线和布局
		topLayout = (LinearLayout) view.findViewById(R.id.rlTop);
		topLine = view.findViewById(R.id.line);
		if (host == null) {
			topLayout.setVisibility(View.GONE);
			topLine.setVisibility(View.GONE);
		}
	}

	/**
	 * 离线人员检索
	 * 
	 * @return
	 */
	private List<OrgElement> loadOfflineUsers() {
		// Registering this fragment means onUserChanged rebuilds the list whenever the helper's
		// users change.
		offLineUserHelper = OffLineUserHelper.getInstance();
		offLineUserHelper.setOnUserChangedListener(this);
		return offLineUserHelper.getUsers();
	}

	/*
	 * 更新群成员
	 */
	@Override
	public void onGetGroupExtenState(Map<String, Map<String, String>> groupsInfo) {
		// A null map carries no state and is ignored.
		if (groupsInfo != null) {// 收到查状态的消息
			buildMembersString(groupsInfo);
		}
	}

	@Override
	public void onGroupDestinationSet(Object destination) {
	}

	@Override
	public void onGroupDestinationRemove(String destination) {
	}

	/**
	 * Rebuilds members from a group-state map. Group codes are visited in ascending order, and
	 * only those ending with groupName count; when groupName is null, every group counts. Each key
	 * except "status" is a peer, given either as a bare number or as "number<name>". Example:
	 * "8001<Alice>" yields sip "8001" and name "Alice", while "8001<>" gets its name from
	 * SipUtil.matchSipName. Peers are appended with no separator, as in "Alice,8001Bob,8002",
	 * which still works for the substring test in expansion.
	 */
	private void buildMembersString(Map<String, Map<String, String>> groupsInfo) {
		members = "";
		for (Object groupsCode : ArraySort.sortSet(groupsInfo.keySet(), "asc")) {
			/* 应对多组查询，只更新本组数据 */
			String groupCode = groupsCode.toString();
			if (groupCode != null
					&& (groupName == null || groupCode.endsWith(groupName))) {

				for (Object key : ArraySort.sortSet(groupsInfo.get(groupsCode)
						.keySet(), "asc")) {
					if (!"status".equals(key.toString())) {
						String peer = key.toString();
						String peerSip = peer;
						String peerName = peer;
						if (peer.contains(">")) {
							String[] tmp = peer.split("<");
							peerSip = tmp[0];
							peerName = tmp[1].substring(0, tmp[1].length() - 1);
							if ("".equals(peerName) || peerName == null) {
								peerName = peerSip;
							}
							if (peerName.equals(peerSip)) {
								peerName = SipUtil.matchSipName(peerSip);
							}
							members += peerName + "," + peerSip;
						} else {
							members = members + peer;
						}
					}
				}
			}
		}
		// A non-empty result triggers a full rebuild, and the rebuild pre-ticks the listed
		// members.
		DordetiaLog.d(TAG, "members:" + members);
		if (!"".equals(members) && resultHandler != null) {
			resultHandler.sendEmptyMessage(GroupOperation.INIT_DATA);
		}
	}

	/**
	 * 展开或者折叠子目录
	 * 
	 * @param position
	 */
	private void toggleExpand(int position) {
		// Collapse: the children are the consecutive rows after position with a deeper level,
		// which is the node's whole visible subtree. Example: in [A0, a1, a1', C0], collapsing A
		// collects a1 and a1' and stops at C0. They are removed from both lists.
		if (outlines.get(position).isExpanded()) {
			outlines.get(position).setExpanded(false);
			// 如果已经展开，则单击的时候，隐藏掉它的子树
			OrgElement parent = outlines.get(position);
			ArrayList<OrgElement> Children = new ArrayList<OrgElement>();
			for (int i = position + 1; i < outlines.size(); i++) {
				if (parent.getLevel() < outlines.get(i).getLevel()) {
					Children.add(outlines.get(i));
				} else {
					break;
				}
			}
			baseOutlines.removeAll(Children);
			outlines.removeAll(Children);
			outlineAdapter.notifyDataSetChanged();
		} else {
			// 获得这个项目下的总所有子项
			OrgElement parent = outlines.get(position);
			parent.setExpanded(true);
			int nextLevel = outlines.get(position).getLevel() + 1;
			int offset = 1;
			int basePosition = baseOutlines.indexOf(parent);
			for (OrgElement element : allElements) {
				// getParent() must be non-null for every element in allElements here; expandNode
				// uses TextUtils.equals instead.
				if (element.getParent().equals(parent.getId())) {
					element.setLevel(nextLevel);
					element.setExpanded(false);
					String sip = "";
					if ("user".equals(element.getType())) {
						if (element.getSipNum() != null
								&& !"".equals(element.getSipNum())) {
							// 添加到组时设置选中项
							sip = element.getSipNum();
						} else if (element.getPhoneNum() != null
								&& !"".equals(element.getPhoneNum())) {
							sip = element.getPhoneNum();
						}
						// A user is pre-ticked when its SIP number, or its phone number if it has
						// no SIP number, is a substring of members.
						if (!"".equals(sip) && members.contains(sip)) {
							element.setSelected(true);
							selectedElements.put(element, true);
						}
						// Children are inserted at consecutive offsets, so they keep their
						// allElements order right after the parent. baseOutlines uses the parent's
						// own index there, because outlines may be filtered and so shorter.
						outlines.add(position + offset, element);
						baseOutlines.add(basePosition + offset, element);
					} else if ("dep".equals(element.getType())) {
						outlines.add(position + offset, element);
						baseOutlines.add(basePosition + offset, element);
					}
					offset++;
				}
			}
			// When a keyword is active, the newly inserted children go through the same filter as
			// the search watcher.
			if (!keywordEdit.getText().toString().equals("")
					&& keywordEdit.getText().toString().length() > 0) {
				// 获取用户搜索关键字
				for (OrgElement outline : outlines) {
					if (outline != null
							&& outline.getSipNum() != null
							&& !outline.isMhasChild()
							&& outline.getOutlineTitle() != null
							&& !outline.getSipNum().contains(
									keywordEdit.getText().toString())
							&& !outline.getOutlineTitle().contains(
									keywordEdit.getText().toString())) {
						outlines.remove(outline);
					}
				}
			}
			outlineAdapter.notifyDataSetChanged();
			if (addGroupButton != null) {
				addGroupButton.setText("确定（" + selectedElements.size() + "）");
			}
		}
	}
	/**
	 * 搜索框展开或者折叠子目录
	 * 
	 * @param position
	 */
	private void expandNode(int position) {
		// Used by the search watcher only on nodes that are collapsed. It inserts children the way
		// toggleExpand does, but it does not filter, notify or update the button label, because
		// the watcher does those after everything is expanded.
		if (outlines.get(position).isExpanded()) {
			outlines.get(position).setExpanded(false);
			// 如果已经展开，则单击的时候，隐藏掉它的子树
			OrgElement parent = outlines.get(position);
			ArrayList<OrgElement> Children = new ArrayList<OrgElement>();
			for (int i = position + 1; i < outlines.size(); i++) {
				if (parent.getLevel() < outlines.get(i).getLevel()) {
					Children.add(outlines.get(i));
				} else {
					break;
				}
			}
			baseOutlines.removeAll(Children);
			outlines.removeAll(Children);
			outlineAdapter.notifyDataSetChanged();
		} else {
			// 获得这个项目下的总所有子项
			OrgElement parent = outlines.get(position);
			parent.setExpanded(true);
			int nextLevel = outlines.get(position).getLevel() + 1;
			int offset = 1;
			for (OrgElement element : allElements) {
				if (TextUtils.equals(element.getParent(), parent.getId())) {
					element.setLevel(nextLevel);
					element.setExpanded(false);
					String sip = "";
					if ("user".equals(element.getType())) {
						if (element.getSipNum() != null
								&& !"".equals(element.getSipNum())) {
							// 添加到组时设置选中项
							sip = element.getSipNum();
						} else if (element.getPhoneNum() != null
								&& !"".equals(element.getPhoneNum())) {
							sip = element.getPhoneNum();
						}
						if (!"".equals(sip) && members.contains(sip)) {
							element.setSelected(true);
							selectedElements.put(element, true);
						}
						outlines.add(position + offset, element);
						// Both lists get the same index because the watcher has just copied
						// baseOutlines into outlines, and the two lists receive identical
						// insertions while expanding.
						baseOutlines.add(position + offset, element);
						offset++;
					} else if ("dep".equals(element.getType())) {
						outlines.add(position + offset, element);
						baseOutlines.add(position + offset, element);
						offset++;
					}
				}
			}
		}
	}
	/**
	 * A department row toggles its subtree. A user row opens PersonDetailActivity with a new
	 * OrgElement that carries only the id, title, phone and SIP numbers, department and office.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		outlineAdapter.setSelectedPosition(position);
		OrgElement item = outlines.get(position);
		if (item != null) {
			if ("dep".equals(item.getType())) {
				toggleExpand(position);
			} else if ("user".equals(item.getType())) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PersonDetailActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("orgElement", new OrgElement(item
						.getId(), "" + item.getOutlineTitle(), false, false,
						"", 0, false, item.getPhoneNum(), item.getSipNum(), "",
						0, 0, item.getDeptName(), item.getOfficeName()));
				intent.putExtras(mBundle);
				getActivity().startActivity(intent);
			}
		}

	}

	/**
	 * id equals position because getItemId returns the position. Only user rows under the "-2"
	 * root are stored for editing. Returning false lets the press go on to the context menu
	 * registered in refreshOutlines.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (outlines.get((int) id).getParent()
				.equals("-2")
				&& outlines.get((int) id).getType().equals("user")) {
			selectedId = outlines.get((int) id).getId();
			selectedName = outlines.get((int) id).getOutlineTitle();
			selectedSipNum = outlines.get((int) id).getSipNum();
			selectedDeptName = outlines.get((int) id).getDeptName();
			selectedOfficeName = outlines.get((int) id).getOfficeName();
		} else {
			selectedId = "-1";
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ly_call_record:
			// host is only set by the MenuTab constructor.
			host.setIndex(0);
			host.showFragment(getActivity(), 0);
			break;
		case R.id.addgroup:// 显示群设置界面
			if (outlineAdapter != null) {
				addGroupArea.setVisibility(View.VISIBLE);
				searchArea.setVisibility(View.INVISIBLE);
				outlineAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.btAddGroup:
			// When editGroup has set both groupName and groupNum, the existing group is modified;
			// otherwise a new group is created. The button stays disabled until a result message
			// re-enables it.
			if (validateGroupForm()) {
				if (groupName != null && groupNum != null) {
					String newGroupName = groupNameEdit.getText().toString();
					GroupOperation.modifyGroup(groupNum, newGroupName,
							selectedElements, resultHandler, true);
					showProgress(
							getActivity(),
							CmaSipPhoneHelper.getInstance().getContext().getString(R.string.please_wait),
							CmaSipPhoneHelper.getInstance().getContext().getString(R.string.modify_group_waiting));
					addGroupButton.setEnabled(false);
				} else {
					GroupOperation.createGroup(groupNameEdit.getText()
							.toString(), selectedElements, resultHandler, true);
					showProgress(
							getActivity(),
							CmaSipPhoneHelper.getInstance().getContext().getString(R.string.please_wait),
							CmaSipPhoneHelper.getInstance().getContext().getString(R.string.create_group_waiting));
					addGroupButton.setEnabled(false);
				}
			}
			break;
		case R.id.command_center:// 指挥中心
			intent = new Intent();
			intent.setClass(getActivity(), PersonDetailActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("orgElement",
					SipUtil.getOrgElementByNum(commandCenterNum));
			intent.putExtras(mBundle);
			getActivity().startActivity(intent);
			break;
		default:
			break;
		}
	}

	/*
	 * 删除本地联系人
	 */
	private void deleteLocalContact(long localId) {
		// The row is marked "delcontact" before the request, so the next refresh already hides it
		// even if sync fails. The server id stored by a previous successful sync is sent as "id",
		// and the row is only deleted for good when LOCAL_CONTACTS_SUCCESS arrives.
		DBHelper.getInstance().updateLocalContactsStatusById(localId,
				"delcontact");
		Map<String, String> map = new HashMap<String, String>();
		LocalContacts localContact = DBHelper.getInstance()
				.getLocalContactsById(localId);
		if (localContact != null) {
			map.put("id", localContact.getSERVERID());
			requestLocalLinkman(localId, map, "del");
		}
	}

	// 添加或修改联系人对话框
	private void showContactDialog(final long localId) {
		// localId 0 means adding a contact; any other value edits that row, and the fields are
		// pre-filled from the last long-pressed selection.
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.add_contact,
				(ViewGroup) getActivity().findViewById(R.id.add_contact_dialog));
		final EditText nameEdit = (EditText) view.findViewById(R.id.etName);
		final EditText sipEdit = (EditText) view.findViewById(R.id.etSip);
		final EditText deptEdit = (EditText) view
				.findViewById(R.id.etDeptName);
		final EditText officeEdit = (EditText) view
				.findViewById(R.id.etOfficeName);
		String title = CmaSipPhoneHelper.getInstance().getContext()
				.getString(R.string.add_contact);
		if (localId != 0) {// 修改联系人
			nameEdit.setText(selectedName);
			sipEdit.setText(selectedSipNum);
			deptEdit.setText(selectedDeptName);
			officeEdit.setText(selectedOfficeName);
			title = CmaSipPhoneHelper.getInstance().getContext()
					.getString(R.string.update_contact);
		}
		new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Name and SIP number must not be blank after trimming; department and
						// office may be empty.
						if (nameEdit.getText().toString().trim().equals("")) {
							Toast.makeText(
									getActivity(),
									CmaSipPhoneHelper.getInstance().getContext()
											.getString(R.string.input_name),
									Toast.LENGTH_SHORT).show();
						} else if (sipEdit.getText().toString().trim()
								.equals("")) {
							Toast.makeText(
									getActivity(),
									CmaSipPhoneHelper.getInstance().getContext()
											.getString(R.string.input_sip),
									Toast.LENGTH_SHORT).show();
						} else {
							Map<String, String> map = new HashMap<String, String>();
							if (localId == 0) {
								// 新增联系人插入数据库
								LocalContacts localContacts = new LocalContacts();
								localContacts.setNAME(nameEdit.getText().toString());
								localContacts.setSIPNUMBER(sipEdit.getText().toString());
								localContacts.setDEPTNAME(deptEdit.getText().toString());
								localContacts.setOFFICENAME(officeEdit.getText().toString());
								localContacts.setADDSIPNUMBER(BackResult.phone);
								localContacts.setSTATUS("addcontact");
								long id = DBHelper.getInstance().insertlocalContacts(
										localContacts);
								// A positive row id means the insert succeeded, and only then is
								// the contact sent to the server.
								if (id > 0) {
									Toast.makeText(
											getActivity(),
											CmaSipPhoneHelper
													.getInstance()
													.getContext()
													.getString(R.string.add_ok),
											Toast.LENGTH_SHORT).show();
									map.put("sip_account", BackResult.phone);
									map.put("name", localContacts.getNAME());
									map.put("dept_name",
											localContacts.getDEPTNAME());
									map.put("job", localContacts.getOFFICENAME());
									map.put("remark", localContacts.getREMARK());
									map.put("num", localContacts.getSIPNUMBER());
									requestLocalLinkman(id, map, "add");
								} else {
									Toast.makeText(
											getActivity(),
											CmaSipPhoneHelper
													.getInstance()
													.getContext()
													.getString(R.string.add_fail),
											Toast.LENGTH_SHORT).show();
								}
							} else {
								// 修改联系人更新数据库
								LocalContacts localContacts = DBHelper
										.getInstance().getLocalContactsById(
												localId);
								localContacts.setNAME(nameEdit.getText()
										.toString());
								localContacts.setSIPNUMBER(sipEdit.getText()
										.toString());
								localContacts.setDEPTNAME(deptEdit.getText()
										.toString());
								localContacts.setOFFICENAME(officeEdit.getText()
										.toString());
								localContacts.setADDSIPNUMBER(BackResult.phone);
								localContacts
										.setSTATUS("editcontact");
								DBHelper.getInstance().updateLocalContact(
										localContacts);
								// The server id saved after the earlier add identifies the record
								// on the server.
								map.put("id", localContacts.getSERVERID());
								map.put("sip_account", BackResult.phone);
								map.put("name", localContacts.getNAME());
								map.put("dept_name",
										localContacts.getDEPTNAME());
								map.put("job", localContacts.getOFFICENAME());
								map.put("remark", localContacts.getREMARK());
								map.put("num", localContacts.getSIPNUMBER());
								requestLocalLinkman(localId, map, "edit");
							}
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				}).show();
	}

	/**
	 * 同步本地联系人
	 * 
	 * @param localId
	 */
	private void requestLocalLinkman(final long localId,
			Map<String, String> map, String addOrDel) {
		// The host and port come from BackResult, and the last path segment is the action: "add",
		// "edit" or "del". The map is sent as GET parameters.
		String url = "http://" + BackResult.serverback + ":" + BackResult.orgPort
				+ "/smallApps/generator/localLinkman/" + addOrDel;
		OkHttpUtil.okHttpGet(url, map, new CallBackUtil.CallBackString() {

			@Override
			public void onResponse(Object response) {
				handleResponse((String) response);
			}

			@Override
			public void onFailure(Exception e) {
				DordetiaLog.d(TAG, "requestLocalLinkman():", e);
				resultHandler
						.sendEmptyMessage(JsoaGlobalVar.LOCAL_CONTACTS_ERROR);
			}

			public void handleResponse(String responseStr) {
				// An empty body, a body that parses to null, or one whose success flag is false
				// all lead to LOCAL_CONTACTS_ERROR.
				if (!"".equals(responseStr)) {
					BaseBean<String> mBaseBean = new Gson().fromJson(responseStr,
							new TypeToken<BaseBean<String>>() {
							}.getType());
					if (mBaseBean != null && mBaseBean.isSuccess()) {
						Message msg = Message.obtain();
						msg.what = JsoaGlobalVar.LOCAL_CONTACTS_SUCCESS;
						// localId is boxed to Long, which is the type the success case casts back.
						msg.obj = localId;
						resultHandler.sendMessage(msg);
						String serverId = mBaseBean.getData();
						// The returned data is kept as the server id that later edit and delete
						// requests send.
						if (serverId != null) {
							// 本地联系人保存serverId
							DBHelper.getInstance()
									.updateLocalContactsServerIdById(localId,
											serverId);
						}
					} else {
						resultHandler
								.sendEmptyMessage(JsoaGlobalVar.LOCAL_CONTACTS_ERROR);
					}
				} else {
					resultHandler
							.sendEmptyMessage(JsoaGlobalVar.LOCAL_CONTACTS_ERROR);
				}
			}
		});
	}

	/**
	 * 显示提示框。
	 * 
	 * @param context
	 *            :上下文
	 * @param title
	 *            :标题
	 * @param message
	 *            ：信息
	 */
	private void showProgress(Context context, String title, String message) {
		// Each call creates a new dialog and replaces the reference the handler dismisses; a null
		// context shows nothing.
		if (context != null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setIcon(null);
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(true);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	/**
	 * Puts the list into member-picking mode: the add and command-centre controls are hidden,
	 * checkboxes appear through selectMode, and frameArea gets weight 1 to fill the free space. If
	 * no adapter exists yet, the pending wait dialog is dismissed instead.
	 */
	public void enterGroupMode() {
		selectMode = true;
		addContactView.setVisibility(View.GONE);
		addGroupView.setVisibility(View.GONE);
		commandCenterLayout.setVisibility(View.GONE);
		intervalLine.setVisibility(View.GONE);
		
		if (outlineAdapter != null) {
			outlineAdapter.notifyDataSetChanged();
		} else if (progressDialog != null) {
			progressDialog.dismiss();
		}
		frameArea.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
	}

	/**
	 * Only acts once the adapter exists. GroupCall splits the given name into a group name and
	 * number. Subscribing to the group state leads to onGetGroupExtenState, then
	 * buildMembersString, then a rebuild that ticks the current members.
	 */
	public void editGroup(String name) {
		if (outlineAdapter != null) {
			addGroupArea.setVisibility(View.VISIBLE);
			if (name != null && groupNameEdit != null) {
				groupName = GroupCall.getGroupName(name);
				groupNum = GroupCall.getGroupNum(name);
				groupNameEdit.setText(groupName);
				// Puts the cursor at the end of the pre-filled name.
				groupNameEdit.setSelection(groupName.length());
				CmaSipPhoneHelper.getInstance().getSipPhoneImpl().subscribeGroupState(groupNum);
			}
			searchArea.setVisibility(View.GONE);
			outlineAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Joins the ticked SIP numbers with ";" in tick order and drops the trailing separator.
	 * Example: two members give "8001;8002;", which becomes "8001;8002"; no members give "".
	 */
	public static String getSelectedSipNums() {
		Iterator it = selectedElements.entrySet().iterator();
		String result = "";
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			result += ((OrgElement) entry.getKey()).getSipNum() + ";";
		}
		if (result.length() > 1) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * Returns true only with a non-empty group name and at least one ticked member; errors go
	 * through CREATE_GROUP_TOAST, which also re-enables the button.
	 */
	private boolean validateGroupForm() {
		boolean result = false;
		if (groupNameEdit.getText().toString().equals("")) {
			Message m = resultHandler.obtainMessage();
			m.what = GroupOperation.CREATE_GROUP_TOAST;
			Bundle data1 = new Bundle();
			data1.putString("res", "组名不能为空");
			m.setData(data1);
			resultHandler.sendMessage(m);
		} else if (selectedElements.size() == 0) {
			Message m = resultHandler.obtainMessage();
			m.what = GroupOperation.CREATE_GROUP_TOAST;
			Bundle data1 = new Bundle();
			data1.putString("res", "请选择组成员");
			m.setData(data1);
			resultHandler.sendMessage(m);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Adapter显示列表项.
	 */
	private class OutlineAdapter extends ArrayAdapter implements
			OnClickListener {
		/**
		 * Position of the highlighted row, or -1 for none; it is reset when filtering or ticking
		 * changes the rows.
		 */
		private int selectedPosition = -1;// 选中的位置
		private LayoutInflater inflater;
		private List<OrgElement> list;

		public OutlineAdapter(Context context, int textViewResourceId,
				List objects) {
			super(context, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
			list = objects;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the position rather than the element; rows are read from list directly.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setSelectedPosition(int pos) {
			selectedPosition = pos;
		}

		/**
		 * Recycled row views keep their holder and tag. The tag is refreshed on every bind, so a
		 * checkbox click always sees the element currently shown. Indentation is 50 px per level.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OutlineViewHolder holder = null;
			OutlineTag tag = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.outline, null);
				holder = new OutlineViewHolder();
				tag = new OutlineTag();
				holder.outlineLayout = (RelativeLayout) convertView
						.findViewById(R.id.rlOutline);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.content_001);
				holder.subtitleText = (TextView) convertView
						.findViewById(R.id.content_002);
				holder.expandIcon = (ImageView) convertView
						.findViewById(R.id.icon);
				holder.orgNameArea = (LinearLayout) convertView
						.findViewById(R.id.org_name_area);
				holder.userIcon = (ImageView) convertView
						.findViewById(R.id.user_icon);
				holder.lineStatusIcon = (ImageView) convertView
						.findViewById(R.id.line_status);
				holder.deptOfficeText = (TextView) convertView
						.findViewById(R.id.tv_deptName_officeName);
				holder.checkBox = (ImageView) convertView
						.findViewById(R.id.img_check_box);
				holder.checkBox.setOnClickListener(this);
				holder.checkBox.setTag(tag);
				holder.addContactIcon = (ImageView) convertView
						.findViewById(R.id.img_add_contacts);
				holder.addContactIcon.setOnClickListener(this);
				convertView.setTag(holder);
			} else {
				holder = (OutlineViewHolder) convertView.getTag();
				tag = (OutlineTag) holder.checkBox.getTag();
			}
			holder.userIcon.setVisibility(View.VISIBLE);
			if (selectedPosition == position) {
				holder.titleText.setSelected(true);
				holder.subtitleText.setSelected(true);
			} else {
				holder.titleText.setSelected(false);
				holder.subtitleText.setSelected(false);
			}
			int level = list.get(position).getLevel();
			holder.orgNameArea
					.setPadding(0 + level * 50, 0, 0, 0);

			// Leaf rows show the SIP number, or the phone number when the SIP number is "", along
			// with department and office.
			if (!list.get(position).isMhasChild()) {
				holder.titleText.setText(list.get(position).getOutlineTitle());
				holder.subtitleText.setText("".equals(list.get(position).getSipNum()) ? list.get(position).getPhoneNum() : list.get(position).getSipNum());
				// 显示部门和职位
				holder.deptOfficeText.setText(AppUtil
						.getDeptAndOffice(list.get(position)));
				// Checkboxes appear while the add-group area is visible or in select mode.
				if (addGroupArea.getVisibility() == View.VISIBLE
						|| selectMode) {
					holder.checkBox.setVisibility(View.VISIBLE);
				} else {
					holder.checkBox.setVisibility(View.GONE);
				}
				if (selectedElements.get(list.get(position)) != null) {
					holder.checkBox.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.check_box_down));
				} else {
					holder.checkBox.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.check_box_normal));
				}
				// sipType 11 always gets the private offline icon. For type 12, type 0 and any
				// other type, a status of 0 or more other than 4 counts as online; type 12 uses
				// the double icons and the rest use the public icons.
				if (list.get(position).getSipType() == 0) {
					if (list.get(position).getStatus() >= 0 && 4 != list.get(position).getStatus()) {
						holder.lineStatusIcon.setImageDrawable(publicOnLineIcon);
					} else {
						holder.lineStatusIcon.setImageDrawable(publicOffLineIcon);
					}
				} else if (11 == list.get(position).getSipType()) {
					holder.lineStatusIcon.setImageDrawable(privateOffLineIcon);
				} else if (12 == list.get(position).getSipType()) {
					if (list.get(position).getStatus() >= 0 && 4 != list.get(position).getStatus()) {
						holder.lineStatusIcon.setImageDrawable(doubleOnLineIcon);
					} else {
						holder.lineStatusIcon.setImageDrawable(doubleOffLineIcon);
					}
				} else {
					if (list.get(position).getStatus() >= 0 && 4 != list.get(position).getStatus()) {
						holder.lineStatusIcon.setImageDrawable(publicOnLineIcon);
					} else {
						holder.lineStatusIcon.setImageDrawable(publicOffLineIcon);
					}
				}
				holder.expandIcon.setVisibility(View.GONE);
				holder.lineStatusIcon.setVisibility(View.VISIBLE);
				holder.deptOfficeText.setVisibility(View.VISIBLE);
			} else {
				holder.titleText.setText(list.get(position).getOutlineTitle());
				holder.subtitleText.setText("部门");
				holder.userIcon.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.GONE);
				holder.expandIcon.setVisibility(View.VISIBLE);
				holder.expandIcon.setTag(position);
				holder.lineStatusIcon.setVisibility(View.GONE);
				holder.deptOfficeText.setVisibility(View.GONE);
				if (list.get(position).isExpanded()) {
					holder.expandIcon
							.setImageResource(R.drawable.dordetia_ptt_expand);
				} else {
					holder.expandIcon
							.setImageResource(R.drawable.dordetia_ptt_contract);
				}
			}
			tag.element = list.get(position);
			tag.position = position;
			// In offline mode the row whose title matches localUserName gets a suffix marking the
			// local device.
			if (JsoaGlobalVar.isOffLineMode) {
				if (list.get(position).getOutlineTitle()
						.equals(localUserName)) {
					holder.titleText.append("(本机)");
				}
			}
			// bottomLine is a single view of the fragment, so it follows whichever row was bound
			// last.
			if (list.get(position).getLevel() == 0
					&& !list.get(position).isExpanded()) {
				bottomLine.setVisibility(View.VISIBLE);
			} else {
				bottomLine.setVisibility(View.GONE);
			}
			// 是否显示添加联系人按钮
			if (list.get(position).getId()
					.equals("-2")) {
				holder.addContactIcon.setVisibility(View.VISIBLE);
				holder.addContactIcon.setOnClickListener(this);
			} else {
				holder.addContactIcon.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public void onClick(View view) {
			// A checkbox tap toggles the element in selectedElements, updates the count on the
			// button and redraws; the add icon opens an empty add dialog.
			if (view.getId() == R.id.img_check_box) {
				OrgElement element = ((OutlineTag) view.getTag()).element;
				if (selectedElements.get(element) != null
						&& selectedElements.get(element).booleanValue() == true) {
					element.setSelected(false);
					selectedElements.remove(element);
				} else {
					element.setSelected(true);
					selectedElements.put(((OutlineTag) view.getTag()).element,
							true);
				}
				addGroupButton.setText("确定（" + selectedElements.size() + "）");
				selectedPosition = -1;
				notifyDataSetChanged();
			} else if (view.getId() == R.id.img_add_contacts) {
				showContactDialog(0);
			}
		}

		/**
		 * Attached to each row's checkbox so its click handler can find the element and position
		 * bound to it.
		 */
		class OutlineTag {
			OrgElement element;
			int position;
		}

		class OutlineViewHolder {
			RelativeLayout outlineLayout;
			TextView titleText;// 左右2部分的标题
			ImageView expandIcon;// 左侧部分右侧的圆圈（可以展开）
			ImageView userIcon;// 联系人左侧的头像
			LinearLayout orgNameArea;
			TextView subtitleText;// 左侧下面的文字，主要是对机号的描述
			ImageView lineStatusIcon;
			TextView deptOfficeText;
			ImageView checkBox;
			ImageView addContactIcon;
		}
	}

	/**
	 * Unlike refreshOutlines, this rebuild uses only the offline users, adds no local contacts and
	 * expands nothing, so only top-level rows appear. When the helper returns null, allElements
	 * keeps its old content while both visible lists stay empty.
	 */
	@Override
	public void onUserChanged() {
		// A delay of 0 still runs this later on the looper of the thread that created the
		// fragment, not inside the helper's callback. allElements is cleared and refilled.
		handler.postDelayed(new Runnable() {
			public void run() {
				DordetiaLog.i("OrgStructureActivity", "onUserChanged");
				List<OrgElement> offlineData = offLineUserHelper.getUsers();
				outlines.clear();
				baseOutlines.clear();
				listView.setAdapter(outlineAdapter);
				if (offlineData != null) {
					allElements.clear();
					allElements.addAll(offlineData);
					for (OrgElement element : offlineData) {
						if (element.getLevel() == 0) {
							outlines.add(element);
							baseOutlines.add(element);
						}
					}
				}
				if (outlineAdapter != null) {
					outlineAdapter.notifyDataSetChanged();
				}
			}
		}, 0L);

	}

	@Override
	public void onLoginResult(int status) {
		// Setting AppUtil.recordingVideo stops onCreate from showing the wait dialog again.
		if (status == SipPhone.SipPhoneListener.LOGIN_ORGOK) {
			AppUtil.recordingVideo = true;
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (resultHandler != null) {
				// 组织结构处理
				resultHandler.sendEmptyMessage(GroupOperation.INIT_DATA);
			}
		}
	}
	
	@Override
	public void onDataRefresn(int result) {
		// Only result codes 0 and 4 trigger a rebuild; every other code is ignored.
		if ((result == 0 || result == 4) && resultHandler != null) {
			// 组织结构处理
			resultHandler.sendEmptyMessage(GroupOperation.INIT_DATA);
		}
	}

}
