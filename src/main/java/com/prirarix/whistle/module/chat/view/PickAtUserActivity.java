/*
 * Lets the user pick one group member, or an "all members" entry, to mention, and returns the
 * choice as a "userJid" extra with RESULT_OK before finishing. onCreate builds two lists: a
 * pinned-header list grouped by the first pinyin letter, fed by allItems and the section fields,
 * and a search result list fed by searchItems. loadMembers fills the first list and the users
 * cache from the group-user request. The text watcher rebuilds the second list from users on every
 * keystroke. The SearchEditText start and end callbacks swap the two panels and set the searching
 * flag that onBackPressed reads.
 */
package com.prirarix.whistle.module.chat.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.util.HanziToPinyin;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.ApiRequest;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpApiClient;
import com.prirarix.whistle.common.http.HttpCallback2;
import com.prirarix.whistle.common.utils.Constants;
import com.prirarix.whistle.common.utils.DisplayUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.BladeView;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.common.widget.MultiLayoutAdapter;
import com.prirarix.whistle.common.widget.PinnedHeaderAdapter;
import com.prirarix.whistle.common.widget.PinnedHeaderListView;
import com.prirarix.whistle.common.widget.SearchEditText;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickAtUserActivity extends IphoneTitleBarActivity {
	private String groupId;
	
	PinnedHeaderListView memberList;
	
	private BladeView sideBar;

	private PinnedHeaderAdapter adapter;
	/**
	 * Stored under "itemType" in each row map; 0 and 1 match the positions of the user layout and
	 * the all-member layout in itemLayouts and layoutIds.
	 */
	private final int typeUser = 0;
	private final int typeAllMember = 1;
	/**
	 * Section titles in display order, starting with "#place_holder" for the all-members row and
	 * then one upper-case letter per group.
	 */
	private List<String> sectionTitles = new ArrayList<String>(); // 列表title
	/**
	 * Only the size of each list is used to compute section start rows; the pinyin strings
	 * themselves are kept for bookkeeping.
	 */
	private Map<String, List<String>> sectionPinyins = new HashMap<String, List<String>>(); // 列表title:存放对应title下的所有pinyin
	/**
	 * Start row in allItems of each section, parallel to sectionTitles.
	 */
	private List<Integer> sectionPositions = new ArrayList<Integer>(); // 列表position
	/**
	 * One map per row of the grouped list: row 0 is the all-members entry and the users follow in
	 * sorted order.
	 */
	private List<Map<String, Object>> allItems = new ArrayList<Map<String, Object>>();

	/**
	 * Members sorted by pinyin initial, without the logged-in user; the search watcher reads from
	 * this list.
	 */
	List<OrgUserBean> users = new ArrayList<OrgUserBean>();
	/**
	 * Collects the matched beans alongside searchItems and is cleared with it.
	 */
	List<OrgUserBean> filteredUsers = new ArrayList<OrgUserBean>();
	List<Map<String, Object>> searchItems = new ArrayList<Map<String, Object>>();
	/**
	 * Maps a section letter to its first row, so the side bar can jump to it.
	 */
	Map<String, Integer> sectionIndexMap = new HashMap<String, Integer>();
	
	View listPanel;
	View searchPanel;
	private SearchEditText searchEditText;
	ListView searchResultList;
	/**
	 * True while the search panel is shown; onBackPressed uses it to leave search mode instead of
	 * closing.
	 */
	boolean searching;
	
	MultiLayoutAdapter searchAdapter;
	private int[] layoutIds = {R.layout.item_select_group_member, R.layout.item_select_at_all_member};
	
	/**
	 * Paired by index with userViewIds. Both "userName" and "teacherFlag" target item_user_name:
	 * the binder only handles the Boolean flag, which adds or removes the teacher icon, and the
	 * name text is not handled there.
	 */
	String[] userKeys = new String[]{"userHead", "userName", "userOrg", "onClick", "teacherFlag", "adminFlag"};
	private int[] userViewIds = new int[]{R.id.item_user_head, R.id.item_user_name, R.id.item_user_org, R.id.item_user_info_panel, R.id.item_user_name, R.id.admin_flag};
	/**
	 * Paired by index with allMemberViewIds: the click listener goes on the container, the title
	 * on tv_name and a Boolean on the divider.
	 */
	String[] allMemberKeys = new String[]{"itemClick", "itemTitle", "divider"};
	private int[] allMemberViewIds = {R.id.item_container, R.id.tv_name, R.id.divider};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_pick_at_user);
		setIphoneTitle(R.string.title_select_group_member);
		hideTitleDivider();
		
		// The group whose members loadMembers requests.
		groupId = getIntent().getStringExtra("groupId");
		
		listPanel = findViewById(R.id.list_panel);
		searchPanel = findViewById(R.id.search_panel);
		
		searchEditText = (SearchEditText) findViewById(R.id.search_fake_button);
		memberList = (PinnedHeaderListView) findViewById(R.id.member_list);
		searchResultList = (ListView) findViewById(R.id.search_result_list);
		
		sideBar = (BladeView)findViewById(R.id.list_side_bar);
        sideBar.textColor = BladeView.TextColor.BLACK;
		sideBar.letterSelectedListener = new BladeView.OnLetterSelectedListener() {

			@Override
			public void onLetterSelected(String letter) {
				// Letters with no section have no map entry and are ignored, so the list does not
				// jump.
				if (sectionIndexMap.get(letter) != null) {
					memberList.setSelection(sectionIndexMap.get(letter));
				}
			}
		};
		// Same layouts in the same order as layoutIds, so a row's "itemType" selects the same
		// layout in both adapters.
		int[] itemLayouts = new int[]{ R.layout.item_select_group_member, R.layout.item_select_at_all_member }; 
		
		Map<Integer, String[]> itemKeyMap = new HashMap<Integer, String[]>();
		itemKeyMap.put(itemLayouts[0], userKeys);
		itemKeyMap.put(itemLayouts[1], allMemberKeys);
		
		Map<Integer, int[]> itemViewMap = new HashMap<Integer, int[]>();
		itemViewMap.put(itemLayouts[0], userViewIds);
		itemViewMap.put(itemLayouts[1], allMemberViewIds);
		
		adapter = new PinnedHeaderAdapter(this, allItems, sectionTitles,
				sectionPositions, itemLayouts, itemKeyMap, itemViewMap);
		// Returns true only for the four cases it handles itself and false for every other view or
		// value type.
		adapter.viewBinder = new PinnedHeaderAdapter.ViewBinder() {

			@Override
			public boolean bindView(View view, Object data) {
				boolean isBind = false;
				if (view.getId() == R.id.item_user_head && data instanceof UserBean) {
					((CustomHeadView)view).setUser((UserBean) data);
					isBind = true;
				} else if (view.getId() == R.id.item_user_name && data instanceof Boolean) {
					TextView tv = (TextView) view;
					boolean isTeacher = (Boolean) data;
					if (isTeacher) {
						tv.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.padding_flag_teacher));
						IconicsDrawable drawable = new IconicsDrawable(PickAtUserActivity.this, WhistleUtils.getTeacherFlagIcon(PickAtUserActivity.this))
								.colorListRes(R.color.app_theme_color).sizeDp(16);
						// setCompoundDrawables uses the drawable's bounds as they are, so they
						// must be set first or the icon would not show with a size.
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						tv.setCompoundDrawables(null, null, drawable, null);
					} else {
						// Rows are recycled by the list, so the icon and padding must be cleared
						// explicitly or a reused row would keep a teacher icon.
						tv.setCompoundDrawablePadding(0);
						tv.setCompoundDrawables(null, null, null, null);
					}
					isBind = true;
				} else if (R.id.admin_flag == view.getId() && data instanceof Boolean) {
					boolean isGroupManager = (Boolean) data;
					view.setVisibility(isGroupManager ? View.VISIBLE : View.GONE);
					isBind = true;
				} else if (R.id.divider == view.getId() && data instanceof  Boolean) {
					view.setVisibility((Boolean) data ? View.VISIBLE : View.GONE);
					isBind = true;
				}
				return isBind;
			}
		};
		memberList.setAdapter(adapter);
		// The adapter also acts as the scroll listener, which lets the pinned header follow the
		// visible section.
		memberList.setOnScrollListener(adapter);
		memberList.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.divider_list_title, memberList, false));
		
		Map<Integer, String[]> searchKeyMap = new HashMap<Integer, String[]>();
		searchKeyMap.put(layoutIds[0], userKeys);
		searchKeyMap.put(layoutIds[1], allMemberKeys);
		
		Map<Integer, int[]> searchViewMap = new HashMap<Integer, int[]>();
		searchViewMap.put(layoutIds[0], userViewIds);
		searchViewMap.put(layoutIds[1], allMemberViewIds);
		
		searchAdapter = new MultiLayoutAdapter(this, searchItems, layoutIds, searchKeyMap,
				searchViewMap, 0, 0);
		// Uses the same rules as the grouped-list binder; itemData is not consulted.
		searchAdapter.viewBinder = new MultiLayoutAdapter.ViewBinder() {
			
			@Override
			public boolean setViewValue(View view, Object data, Object itemData) {
				boolean isBind = false;
				if (view.getId() == R.id.item_user_head && data instanceof UserBean) {
					((CustomHeadView)view).setUser((UserBean) data);
					isBind = true;
				} else if (view.getId() == R.id.item_user_name && data instanceof Boolean) {
					TextView tv = (TextView) view;
					boolean isTeacher = (Boolean) data;
					if (isTeacher) {
						tv.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.padding_flag_teacher));
						IconicsDrawable drawable = new IconicsDrawable(PickAtUserActivity.this, WhistleUtils.getTeacherFlagIcon(PickAtUserActivity.this))
								.colorListRes(R.color.app_theme_color).sizeDp(16);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						tv.setCompoundDrawables(null, null, drawable, null);
					} else {
						tv.setCompoundDrawablePadding(0);
						tv.setCompoundDrawables(null, null, null, null);
					}
					isBind = true;
				} else if (R.id.admin_flag == view.getId() && data instanceof Boolean) {
					boolean isGroupManager = (Boolean) data;
					view.setVisibility(isGroupManager ? View.VISIBLE : View.GONE);
					isBind = true;
				} else if (R.id.divider == view.getId() && data instanceof  Boolean) {
					view.setVisibility((Boolean) data ? View.VISIBLE : View.GONE);
					isBind = true;
				}
				return isBind;
			}
		};
		searchResultList.setAdapter(searchAdapter);
		
		searchEditText.onSearchStartListener = new SearchEditText.OnSearchStartListener() {
			@Override
			public void onSearchStarted() {
				searching = true;
				listPanel.setVisibility(View.INVISIBLE);
				searchPanel.setVisibility(View.VISIBLE);

				// no keyword yet, so just hide the empty view
				View emptyView = searchResultList.getEmptyView();
				if (emptyView != null) {
					emptyView.setVisibility(View.GONE);
				}
			}
		};
		// Clears the search data so the next search starts from an empty result.
		searchEditText.onSearchEndListener = new SearchEditText.OnSearchEndListener() {
			@Override
			public void onSearchEnded() {
				searching = false;
				listPanel.setVisibility(View.VISIBLE);
				searchPanel.setVisibility(View.INVISIBLE);

				filteredUsers.clear();
				searchItems.clear();
			}
		};
		// Inflated once and reused. It is detached while the keyword is empty and reattached on
		// the first typed character.
		final View emptyView = LayoutInflater.from(this).inflate(R.layout.pick_user_search_empty_view, null);
		WhistleUtils.attachEmptyView(searchResultList, emptyView);
		searchEditText.editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					if (searchResultList.getEmptyView() == null) {
						searchResultList.setEmptyView(emptyView);
					}
					
					filteredUsers.clear();
					searchItems.clear();
					// Works on a copy so the synthetic all-members bean inserted next never enters
					// users.
					List<OrgUserBean> tempUserList = new ArrayList<OrgUserBean>(users);
					// Add Item: 全部成员
					OrgUserBean allMemBean = new OrgUserBean();
					allMemBean.setName(EaseUI.getInstance().getContext().getString(com.hyphenate.easeui.R.string.all_members));
					// A pinyin value lets the entry match by initials or full spelling, e.g.
					// typing "qb" or "quanbu".
					allMemBean.setPinyin("qbcy.quanbuchengyuan");
					// This head value is the marker used below to tell the synthetic entry from
					// real users.
					allMemBean.setHead(Constants.ALL_MEMBER_HEAD);
					tempUserList.add(0, allMemBean);
					
					for (final OrgUserBean user : tempUserList) {
						// Name matching is case-sensitive, while pinyin matching lowercases both
						// sides; e.g. "ZH" matches pinyin "zhangsan". Before loadMembers succeeds,
						// users is empty, so only the all-members entry can match.
						if (user.getName().contains(s) || user.getPinyin().toLowerCase().contains(s.toString().toLowerCase())) {
							filteredUsers.add(user);
							if (Constants.ALL_MEMBER_HEAD.equals(user.getHead())) {
								// 全部成员Item
								Map<String, Object> itemData = new HashMap<String, Object>();
								// Same value as typeAllMember, so this row uses the all-member
								// layout.
								itemData.put("itemType", 1);
								itemData.put(allMemberKeys[0], new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent data = new Intent();
										// For the all-members choice, the localized "all members"
										// string is returned in place of a jid.
										data.putExtra("userJid", EaseUI.getInstance().getContext().getString(com.hyphenate.easeui.R.string.all_members));
										setResult(RESULT_OK, data);
										finish();
									}
								});
								String itemTitle = getResources().getString(R.string.all_member_at);
								// The matched keyword is highlighted in the title, and the divider
								// is shown here, whereas the grouped list hides it.
								itemData.put(allMemberKeys[1], DisplayUtils.highlightKeyword(PickAtUserActivity.this, itemTitle, s.toString()));
								itemData.put(allMemberKeys[2], true);
								searchItems.add(itemData);
							} else {
								// 用户Item
								Map<String, Object> itemData = new HashMap<String, Object>();
								itemData.put(userKeys[0], user);
								itemData.put(userKeys[1], DisplayUtils.highlightKeyword(PickAtUserActivity.this, user.getName(), s.toString()));
								itemData.put(userKeys[2], user.getOrg_name() + WhistleUtils.getUserSuffix(user));
								itemData.put(userKeys[3], new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Stores the chosen bean in application.userCache under
										// its user id before returning its jid.
										application.userCache.putUser(user.getUser_id(), user);
										Intent data = new Intent();
										data.putExtra("userJid", user.getJid());
										setResult(RESULT_OK, data);
										finish();
									}
								});
								itemData.put(userKeys[4], user.isTeacher());
								itemData.put(userKeys[5], user.isGroupManager());
								itemData.put("itemType", 0);
								searchItems.add(itemData);
							}
						}
					}
					searchAdapter.notifyDataSetChanged();
				} else {
					// With a blank keyword, the result list is emptied and shows no empty-state
					// view either.
					searchResultList.setEmptyView(null);
					
					filteredUsers.clear();
					searchItems.clear();
					searchAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}});
		// The loading view's reload action repeats the same request.
		setLoadingViewListener(new LoadingViewListener() {
			@Override
			public void onReloadData() {
				loadMembers();
			}});
		loadMembers();
		
		setHideIMEWithoutEt(true);
	}
	
	void loadMembers() {
		// On success, the response is expected to hold an OrgTreeBean whose user list is the group
		// membership.
		HttpCallback2 httpCallback = new HttpCallback2(actLoadingView) {
			@Override
			public void onSuccess(ApiRequest request) {
				super.onSuccess(request);
				DataObject data = (DataObject) request.response;
				// The row list and the user list are rebuilt from scratch on each success.
				users.clear();
				allItems.clear();
				
				// 设置 [全部成员]
				Map<String, Object> itemData = new HashMap<String, Object>();
				itemData.put("itemType", typeAllMember);
				itemData.put(allMemberKeys[0], new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent data = new Intent();
						data.putExtra("userJid", EaseUI.getInstance().getContext().getString(com.hyphenate.easeui.R.string.all_members));
						setResult(RESULT_OK, data);
						finish();
					}
				});
				String itemTitle = getResources().getString(R.string.all_member_at);
				itemData.put(allMemberKeys[1], itemTitle);
				itemData.put(allMemberKeys[2], false);
				allItems.add(itemData);
				
				// A one-entry placeholder section covers the all-members row, so the first letter
				// section starts at row 1.
				sectionTitles.add("#place_holder");
				List<String> tmpList = new ArrayList<String>();
				tmpList.add("#place_holder");
				sectionPinyins.put("#place_holder", tmpList);
				users.addAll(((OrgTreeBean) data.getData()).getUser());
				
				// 排除当前登录用户
				UserBean minusUser = null;
				for (UserBean user : users) {
					if (TextUtils.isEmpty(user.getPinyin())) {
						// Members without pinyin get the target of the first token HanziToPinyin
						// produces for their name.
						user.setPinyin(HanziToPinyin.getInstance().get(user.getName()).get(0).target);
					} else {
						// Dots are removed from supplied pinyin, e.g. "ab.cd" becomes "abcd", so
						// the first character is still the initial.
						user.setPinyin(user.getPinyin().replaceAll("\\.", ""));
					}
					
					if (application.getCurrentUser().getId().equals(user.getId())) {
						minusUser = user;
					}
				}
				// If the current user is not in the list, minusUser stays null and remove(null)
				// changes nothing.
				users.remove(minusUser);
				
				// Compares only the first letter. Collections.sort is stable, so members sharing a
				// letter keep their response order, and each letter forms one contiguous block.
				Collections.sort(users, new Comparator<OrgUserBean>() {
					@Override
					public int compare(OrgUserBean lhs, OrgUserBean rhs) {
						return lhs.getPinyin().substring(0, 1).toLowerCase()
								.compareTo(rhs.getPinyin().substring(0, 1).toLowerCase());
					}
				});
				
				for (final OrgUserBean bean : users) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put(userKeys[0], bean);
					item.put(userKeys[1], bean.getName());
					item.put(userKeys[2], bean.getOrg_name() + WhistleUtils.getUserSuffix(bean));
					item.put(userKeys[3], new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							application.userCache.putUser(bean.getUser_id(), bean);
							Intent data = new Intent();
							data.putExtra("userJid", bean.getJid());
							setResult(RESULT_OK, data);
							finish();
						}
					});
					item.put(userKeys[4], bean.isTeacher());
					item.put(userKeys[5], bean.isGroupManager());
					item.put("itemType", typeUser);
					allItems.add(item);
					// The upper-cased first pinyin character is the section title; a new title is
					// appended the first time it is seen, which matches the sorted order.
					String title = bean.getPinyin().substring(0, 1).toUpperCase();
					if (sectionTitles.contains(title)) {
						sectionPinyins.get(title).add(bean.getPinyin());
					} else {
						sectionTitles.add(title);
						List<String> pinyinList = new ArrayList<String>();
						pinyinList.add(bean.getPinyin());
						sectionPinyins.put(title, pinyinList);
					}
				}
				
				// 索引位置
				int allPos = 0;
				// Accumulates section sizes into start rows; e.g. placeholder(1), A(3), B(2) gives
				// positions 0, 1 and 4.
				for (int i = 0; i < sectionTitles.size(); i++) {
					sectionIndexMap.put(sectionTitles.get(i), allPos);
					sectionPositions.add(allPos);
					allPos += sectionPinyins.get(sectionTitles.get(i)).size();
				}
				adapter.notifyDataSetChanged();
			}
		};
		httpCallback.customErrorMessage = "获取群成员列表失败，请稍后重试";
		// Integer.MAX_VALUE is passed in the second argument of the group-user request.
		HttpApiClient.getInstance().getGroupUserInfo(groupId, Integer.MAX_VALUE, httpCallback);
	}
	
	@Override
	protected View createLeftView() {
		TextView tv = (TextView) generateDefaultLeftView();
		tv.setText(R.string.cancel);
		return tv;
	}

	@Override
	public void onBackPressed() {
		// Back first leaves search mode, and only closes the screen when no search is active.
		if (searching) {
			searchEditText.setSearchMode(false);
		} else {
			finish();
		}
	}
}
