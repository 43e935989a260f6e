package obbetia.ui.cloudcommunity;

import android.util.Log;

import obbetia.ui.Controller;
import obbetia.ui.IVisualizer;
import obbetia.ui.ListUIData;
import obbetia.ui.ValueUIData;
import obbetia.ui.sns.ItemSNSUIData;
import obbetia.webservice.Family;
import obbetia.webservice.RemoteClient;
import obbetia.webservice.sns.SnsUser;

public class FamilySearchedController extends Controller {
    /**
     * fId is the family id later sent as the first argument of add_family_follow.
     */
    public FamilySearchedController(IVisualizer visualizer, int fId, int page_size) {
		super(visualizer);
		familyId  = fId;
		this.page_size = page_size;
	}
	private ListUIData<ItemSNSUIData> dataList = null;
	/**
	 * The cast throws ClassCastException if the visualizer does not implement
	 * IFamilySearchedVisualizer.
	 */
	private IFamilySearchedVisualizer getVisualizer() {
        return visualizer == null ? null : (IFamilySearchedVisualizer) visualizer;
    }
	private Family family = null;
	private SnsUser snsUser = null ;
	private int familyId = 0;
	private int page_size = 0, page_index;
	/**
	 * Set again by each new searchByNicknameAndRegion and cleared by its first page list, so only
	 * the later pages of that search go to onNextPage.
	 */
	private boolean isFirstTime = true;
	private int whichId = 1;
	private String searchInfo = "";
	/**
	 * Must run before any search or addFollow, because those calls use family and snsUser
	 * directly.
	 */
	@Override
	public void init() {
		if(snsUser == null){
		    snsUser = new SnsUser(this);
		}
		if(family == null){
		    family =  new Family(this);
		}
	}
	
	
	
	public void searchByName(String u_name){
	    family.search_family_by_name(u_name);
	}
	/**
	 * whichId picks the field: 1 nickname, 2 address, 3 real name. Any other value sends nothing.
	 * Only the count request goes out here, and the page request follows in onCallbackMainThread.
	 */
	public void searchByNicknameAndRegion(String searchInfo, int whichId, int page_index){
	    this.whichId = whichId;
	    this.searchInfo = searchInfo;
	    this.page_index = page_index;
	    this.isFirstTime = true;
	    if(whichId == 1){
	        family.search_family_by_nickname_line_number(searchInfo);
	    }
	    else if(whichId == 2){
	        family.search_family_by_address_line_number(searchInfo);
	    }
	    else if(whichId == 3){
	        family.search_family_by_realname_line_number(searchInfo);
	    }
	}
	@Override
	public void uninit() {

	}
	/**
	 * Reuses the query and field saved by the last searchByNicknameAndRegion, with the page size
	 * given here.
	 */
	public void getContentOfPage(int page_size, int page_index){
	    if(whichId == 1){
	        family.search_family_by_nickname(searchInfo, page_size, page_index); 
	    }
	    else if(whichId == 2){
	        family.search_family_by_address(searchInfo, page_size, page_index); 
	    }
	    else if(whichId == 3){
	        family.search_family_by_realname(searchInfo, page_size, page_index);
	    }
	}
	@Override
	public void onCallbackMainThread(RemoteClient.CallResult result) {
		String func = result.funcName;
        
        // Any positive error code is reported and ends handling. Zero or negative codes fall
        // through to the name checks.
        if (result.getErrorCode() > 0) {
            this.getVisualizer().onError(result.getErrorMessage());
            return;
        }
        
        if (func.equals("search_family_by_name")) {
            this.dataList = new ListUIData<ItemSNSUIData>(ItemSNSUIData.EmtpyItemToClone).importDataFrom(result);
            this.getVisualizer().onSearchByName(this.dataList);
        }
        
        if (func.equals("search_family_by_nickname")) {
            this.dataList = new ListUIData<ItemSNSUIData>(ItemSNSUIData.EmtpyItemToClone).importDataFrom(result);
            if(isFirstTime){
                this.getVisualizer().onSearchByNickname(this.dataList);
                isFirstTime = false;
            }
            else{
                this.getVisualizer().onNextPage(this.dataList);
            }
        }
        if (func.equals("search_family_by_address")) {
            this.dataList = new ListUIData<ItemSNSUIData>(ItemSNSUIData.EmtpyItemToClone).importDataFrom(result);
            if(isFirstTime){
                this.getVisualizer().onSearchByRegion(this.dataList);
                isFirstTime = false;
            }
            else{
                this.getVisualizer().onNextPage(this.dataList);
            }
            
        }
        if (func.equals("search_family_by_realname")) {
            this.dataList = new ListUIData<ItemSNSUIData>(ItemSNSUIData.EmtpyItemToClone).importDataFrom(result);
            if(isFirstTime){
                this.getVisualizer().onSearchByRealName(this.dataList);
                isFirstTime = false;
            }
            else{
                this.getVisualizer().onNextPage(this.dataList);
            }
            
        }
        
        // Second step of the two-step search. It reports the count, then requests the saved page
        // index using the constructor's page size.
        if (func.equals("search_family_by_nickname_line_number")) {
            Log.v("abcd", "by_nickname_line_number result.value is" + result.value.toString());
            // Wraps a boxed Integer, so toInt returns the count unchanged.
            ValueUIData pageCount = new ValueUIData(result.value.toInt());
            this.getVisualizer().onNicknamePageCount(pageCount.toInt());
            family.search_family_by_nickname(searchInfo, page_size, page_index);
        }
        
        if (func.equals("search_family_by_address_line_number")) {
            Log.v("abcd", "by_address_line_numbe result.value is" + result.value.toString());
            ValueUIData pageCount = new ValueUIData(result.value.toInt());
            this.getVisualizer().onRegionPageCount(pageCount.toInt());
            family.search_family_by_address(searchInfo, page_size, page_index);
        }
        
        if (func.equals("search_family_by_realname_line_number")) {
            Log.v("abcd", "search_family_by_realname_line_number result.value is" + result.value.toString());
            ValueUIData pageCount = new ValueUIData(result.value.toInt());
            this.getVisualizer().onRealnamePageCount(pageCount.toInt());
            family.search_family_by_realname(searchInfo, page_size, page_index);
        }
        
        if (func.equals("add_family_follow")) {
            ValueUIData flag = new ValueUIData(result.value.toInt());
            this.getVisualizer().onAddFollow(flag.toInt());
        }
		
	}
	public void addFollow(int followee_id){
	    // The reply arrives later in onCallbackMainThread as add_family_follow.
	    snsUser.add_family_follow(familyId, followee_id);
	}
	public static interface IFamilySearchedVisualizer extends IVisualizer {
        public void onSearchByName(ListUIData<ItemSNSUIData> data);
        public void onSearchByNickname(ListUIData<ItemSNSUIData> data);
        public void onNextPage(ListUIData<ItemSNSUIData> data);
        public void onSearchByRegion(ListUIData<ItemSNSUIData> data);
        public void onSearchByRealName(ListUIData<ItemSNSUIData> data);
        public void onNicknamePageCount(int count);
        public void onRegionPageCount(int count);
        public void onRealnamePageCount(int count);
        public void onAddFollow(int flag);
        public void onError(String error);
    }

}
