/*
 * Shows a Baidu map with the user's own position, group members' positions and a shared
 * destination, and offers push-to-talk for the current preferred group. onStart subscribes to
 * group state and starts location updates. The group member-state callback fills userInfos and,
 * once per group, starts GroupLocationPoller, which every five seconds refreshes member positions
 * into queryUsers, while the activity's own run() turns queryUsers into markers. A destination
 * comes from the stored group destination, from a group push, or from panning the map in mark
 * mode; the walk and drive buttons request a route to it, and the result is drawn as an overlay.
 * onStop unregisters everything and sets stopped, which the location listener and the poller both
 * check before doing any work.
 */
package com.dordetia.activity.groupcall.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dordetia.activity.BaseActivity;
import com.dordetia.activity.R;
import com.dordetia.activity.groupcall.GroupLocationLoader;
import com.dordetia.jsoa.activity.ptt.GroupGisDestination;
import com.dordetia.jsoa.activity.ptt.GroupGisInfo;
import com.dordetia.jsoa.activity.ptt.UserGisInfo;
import com.dordetia.jsoa.gps.Gps;
import com.dordetia.jsoa.gps.PositionUtil;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.sip.implement.GroupCall;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own listener for clicks, touches on the talk button, map load, offline map events,
 * route search results and the SIP group, member-state and login callbacks. It is also a Runnable
 * that places member markers from the latest poll.
 */
public class MapActivity extends BaseActivity implements
        View.OnClickListener,
        View.OnTouchListener,
        BaiduMap.OnMapLoadedCallback,
        MKOfflineMapListener,
        OnGetRoutePlanResultListener,
        GlobalSipPhoneListener.GroupCallListener,
        GlobalSipPhoneListener.GroupExtenStateListener,
        GlobalSipPhoneListener.LoginResultListener,
        Runnable
{

    /**
     * Screen density and width are static so that the static createLabelBitmap can scale text.
     * Both are set in initViews, so labels must not be built before onCreate has run.
     */
    private static float density;
    private static int screenWidth;
    /**
     * Label text sizes before scaling by density, one for the own marker and one for destination
     * and member markers; with density 2, a size of 9 becomes 2 × 9 + 0.5 = 18.5 pixels.
     */
    private static float myLocationTextSize = 13;
    private static float destinationTextSize = 9;
    private LinearLayout titleBarLayout;
    private TextView titleView;
    private Button talkButton;
    private ImageView centerButton;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    private ImageView targetButton;
    private ImageView driveRouteButton;
    private ImageView walkRouteButton;
    private ImageView markLocationButton;
    private ImageView routeSelectPoint;
    private ImageView routeSelectShadow;
    private ImageView selectPointIcon;
    /**
     * The last map rotation pushed into the location layer as the direction.
     * syncMyLocationRotation compares it with the live map status so that unchanged data is not
     * rebuilt.
     */
    private float mapRotation;
    private Marker myLocationMarker;
    private MapView mapView;
    private BaiduMap baiduMap;
    private LocationClient locationClient;

    /**
     * 离线地图
     */
    private MKOfflineMap offlineMap;

    /**
     * 热门城市列表
     */
    private ArrayList<MKOLSearchRecord> hotCityList = null;

    /**
     * 离线地图下载的城市ID
     */
    private int cityId = 0;
    /**
     * Known members of the current group, keyed by sipnum, filled from member-state callbacks and
     * cleared on start, stop and group switch. Each entry also holds that member's marker and
     * label icon.
     */
    private GroupGisInfo userInfos = new GroupGisInfo();
    /**
     * Results of the latest position poll. The poller clears it before each fetch, and run() reads
     * it, skipping entries without a positive latitude and longitude.
     */
    private GroupGisInfo queryUsers = new GroupGisInfo();
    /**
     * Icon of the own-location marker, recycled before each replacement and again in onStop.
     */
    private BitmapDescriptor iconBitmap = null;
    /**
     * True from onStop until the next onStart; location fixes and poll ticks are ignored while it
     * is set.
     */
    private boolean stopped = true;
    /**
     * Set by the first member-state report for a group so that the poller is started only once.
     * resetState clears it, which lets a new group start the poller again.
     */
    private boolean groupStateReady = false;
    /**
     * Main-thread handler that the poller uses to repost itself.
     */
    private Handler handler = new Handler();
    /**
     * Set when login succeeds. The next placement pass then rebuilds each existing member marker
     * with a freshly matched name instead of just moving it, and clears the flag again.
     */
    private boolean loginOk = false;
    /**
     * True until a position is known, and the first fix recentres the map. A user location passed
     * in the start intent clears it, so the map stays on that user.
     */
    private boolean firstLocation = true;
    private MyLocationData myLocation = null;
    /**
     * Current destination in map coordinates, or null. It is set from a stored or pushed group
     * destination, or from the map centre in mark mode.
     */
    private LatLng destination = null;

    /**
     * 当前路线规划类型：0 无，1 步行，2 驾车
     */
    private int routeType = 0;

    /**
     * 步行路线图层处理
     */
    private OverlayLayer walkOverlay = null;

    /**
     * 驾车路线图层处理
     */
    private OverlayLayer driveOverlay = null;

    /**
     * 百度地图路径规划
     */
    private RoutePlanSearch routePlanSearch = null;
    private String groupNum = "";

    /**
     * 本地定位时使用的监听器
     */
    private BDAbstractLocationListener locationListener = new MyLocationListener();

    /**
     * 目的地图标，使用后需要recycle
     */
    private BitmapDescriptor routeIcon = null;
    /**
     * Route line of the latest walking or driving result that was drawn.
     */
    private RouteLine routeLine = null;
    /**
     * Marker at destination. Tapping it toasts the distance from the own position, but only while
     * the activity's own marker click listener is installed.
     */
    Marker destinationMarker = null;
    /**
     * A single poller instance, so that switchGroup can remove its pending posts from handler.
     */
    GroupLocationPoller queryRunnable = new GroupLocationPoller();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature has to be requested before setContentView, which is why this call
        // comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.map);

        this.initViews();
    }

    /**
     * Looks up every control, wires the click and touch handlers, and creates the offline map
     * manager, route search and location client. Location is only configured here; it is started
     * in onStart.
     */
    private void initViews() {

        // 获取屏幕参数。
        density = this.getResources().getDisplayMetrics().density;
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;

        // 初始化标题栏
        this.titleBarLayout = (LinearLayout) this.findViewById(R.id.ll_titlebar_control);
        this.titleBarLayout.setOnClickListener(this);
        this.titleView = (TextView) this.findViewById(R.id.tv_titlebar_description);
        this.titleView.setText(this.getString(R.string.button_map));

        this.talkButton = (Button) this.findViewById(R.id.map_talk);
        this.talkButton.setOnTouchListener(this);
        this.centerButton = (ImageView) this.findViewById(R.id.go_to_center);
        this.centerButton.setOnClickListener(this);
        this.zoomInButton = (ImageView) this.findViewById(R.id.gis_zoomin);
        this.zoomInButton.setOnClickListener(this);
        this.zoomOutButton = (ImageView) this.findViewById(R.id.gis_zoomout);
        this.zoomOutButton.setOnClickListener(this);
        this.targetButton = (ImageView) this.findViewById(R.id.go_to_target);
        this.targetButton.setOnClickListener(this);
        this.driveRouteButton = (ImageView) this.findViewById(R.id.drive_route);
        this.driveRouteButton.setOnClickListener(this);
        this.walkRouteButton = (ImageView) this.findViewById(R.id.walking_route);
        this.walkRouteButton.setOnClickListener(this);
        this.routeSelectPoint = (ImageView) this.findViewById(R.id.route_select_poiont);
        this.markLocationButton = (ImageView) this.findViewById(R.id.mark_location);
        this.markLocationButton.setOnClickListener(this);
        // The mark button's tag holds a Boolean for mark mode. onClick and the map status listener
        // both cast it, so it must be set before either of them can run.
        this.markLocationButton.setTag(false);
        this.routeSelectShadow = (ImageView) this.findViewById(R.id.route_select_shadow);
        this.selectPointIcon = (ImageView) this.findViewById(R.id.iv_select_point);
        this.mapView = (MapView) this.findViewById(R.id.baidu_map);
        this.baiduMap = mapView.getMap();
        // Once the map has loaded, onMapLoaded moves the scale control and hides the built-in zoom
        // controls.
        this.baiduMap.setOnMapLoadedCallback(this);

        // Enables the location layer that syncMyLocationRotation feeds; onDestroy turns it off
        // again.
        this.baiduMap.setMyLocationEnabled(true);
        this.initOfflineMap();

        /**
         * 路线规划对象
         */
        this.routePlanSearch = RoutePlanSearch.newInstance();
        // Search results come back through this activity's onGet...RouteResult methods.
        this.routePlanSearch.setOnGetRoutePlanResultListener(this);

        /**
         * 创建定位客户端
         */
        this.locationClient = new LocationClient(this.getApplicationContext());
        this.locationClient.setLocOption(this.createLocationOption());
    }

    /**
     * Starts or resumes the offline download of each hot city the SDK reports. cityId is left
     * holding the last city visited in the loop.
     */
    private void initOfflineMap() {

        /**
         * 离线地图管理类
         */
        this.offlineMap = new MKOfflineMap();
        this.offlineMap.init(this);

        /**
         * 获得热门城市列表
         */
        this.hotCityList = offlineMap.getHotCityList();
        /*
         * 记录城市ID
         */
        for (MKOLSearchRecord mkolSearchRecord : this.hotCityList) {
            this.cityId = mkolSearchRecord.cityID;

            /**
             * 开始或者更新下载
             */
            this.offlineMap.start(mkolSearchRecord.cityID);
        }
    }

    /**
     * Dispatches the map controls. The mark button toggles mark mode: turning it off clears the
     * destination, route and marker, and turning it on shows the route buttons and the centre pick
     * pin. The walk and drive buttons each toggle a route of their kind, and the title bar closes
     * the activity.
     */
    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.mark_location:
                // A tag of true means mark mode is on, so this tap turns it off.
                if ((boolean) this.markLocationButton.getTag()) {
                    this.markLocationButton.setTag(false);
                    this.clearDestination();
                    this.setRouteButtonsVisible(View.GONE);
                    this.routeSelectPoint.setVisibility(View.GONE);
                    this.routeSelectShadow.setVisibility(View.GONE);
                    this.markLocationButton.setBackgroundResource(0);
                } else {
                    this.markLocationButton.setTag(true);
                    this.showRouteButtons();
                    this.routeSelectShadow.setVisibility(View.VISIBLE);
                    this.routeSelectPoint.setVisibility(View.VISIBLE);
                    this.markLocationButton.setBackgroundResource(R.drawable.corners_bg);
                }
                break;

            case R.id.gis_zoomin:
                this.baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
                break;

            case R.id.gis_zoomout:
                this.baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
                break;

            case R.id.go_to_center:
                // Recentring needs a known own position; before the first fix this tap does
                // nothing.
                if (this.myLocation != null) {
                    MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(this.myLocation.latitude, this.myLocation.longitude));
                    this.baiduMap.animateMapStatus(statusUpdate);
                }
                break;

            case R.id.go_to_target:
                // The target button and both route buttons do nothing until the first fix arrives.
                if (this.myLocation != null) {
                    if (destination != null) {
                        /**
                         * 更新地图到目标位置
                         */
                        MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLng(this.destination);
                        this.baiduMap.animateMapStatus(statusUpdate);
                    } else {
                        Toast.makeText(this, "没有接收到目标地址", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.walking_route:
                if (this.myLocation != null) {
                    // Clears any route overlay and resets the icon of the route type that is
                    // currently active. For example, with a drive route active (routeType 2),
                    // tapping walk resets the drive icon first and then requests a walking route.
                    this.updateRouteIcons(1);
                    // A second tap on an active walking route only turns it off: routeType becomes
                    // 0, and its overlay has already been cleared.
                    if (this.routeType == 1) {
                        this.routeType = 0;
                    } else {
                        if (this.destination != null) {
                            if (this.routeType != 1) {
                                this.routeType = 1;
                                //地图上绘制出要路径的目地图标
                                if (this.routeSelectPoint.getVisibility() == View.VISIBLE) {
                                    this.routeSelectPoint.setVisibility(View.GONE);
                                    this.routeSelectShadow.setVisibility(View.GONE);
                                    if (this.routeIcon != null) {
                                        this.routeIcon.recycle();
                                    }
                                    if (this.destinationMarker != null) {
                                        this.destinationMarker.remove();
                                    }
                                    this.routeIcon = BitmapDescriptorFactory.fromResource(R.drawable.route_select_poiont);
                                    MarkerOptions options = new MarkerOptions()
                                            .position(destination)
                                            .icon(routeIcon)
                                            .zIndex(9);
                                    this.destinationMarker = (Marker) this.baiduMap.addOverlay(options);
                                }
                                //设置搜索起始地点和结束地点
                                PlanNode stNode = PlanNode.withLocation(new LatLng(this.myLocation.latitude, this.myLocation.longitude));
                                PlanNode enNode = PlanNode.withLocation(destination);
                                // The search is asynchronous. onGetWalkingRouteResult draws the
                                // line only if routeType is still 1 when the result arrives.
                                this.routePlanSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
                                this.walkRouteButton.setImageResource(R.drawable.dordetia_ptt_gis_walk_route_ok);
                            }
                        } else {
                            Toast.makeText(this, "没有接收到目标地址", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

            case R.id.drive_route:
                if (this.myLocation != null) {
                    // Follows the same flow as walking, using routeType 2 and a driving search
                    // whose result onGetDrivingRouteResult draws.
                    this.updateRouteIcons(2);
                    if (this.routeType == 2) {
                        this.routeType = 0;
                    } else {
                        if (this.destination != null) {
                            if (this.routeType != 2) {
                                this.routeType = 2;
                                //地图上绘制出要路径的目地图标
                                if (this.routeSelectPoint.getVisibility() == View.VISIBLE) {
                                    this.routeSelectPoint.setVisibility(View.GONE);
                                    this.routeSelectShadow.setVisibility(View.GONE);
                                    if (this.routeIcon != null) {
                                        this.routeIcon.recycle();
                                    }
                                    if (this.destinationMarker != null) {
                                        this.destinationMarker.remove();
                                    }
                                    this.routeIcon = BitmapDescriptorFactory.fromResource(R.drawable.route_select_poiont);
                                    MarkerOptions options = new MarkerOptions()
                                            .position(destination)
                                            .icon(routeIcon)
                                            .zIndex(9);
                                    this.destinationMarker = (Marker) this.baiduMap.addOverlay(options);
                                }
                                PlanNode stNode = PlanNode.withLocation(new LatLng(this.myLocation.latitude, this.myLocation.longitude));
                                PlanNode enNode = PlanNode.withLocation(destination);
                                this.routePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
                                this.driveRouteButton.setImageResource(R.drawable.dordetia_ptt_gis_drive_route_ok);
                            }
                        } else {
                            Toast.makeText(this, "没有接收到目标地址", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

            case R.id.ll_titlebar_control:
                this.finish();
                break;

            default:
                break;
        }
    }

    /**
     * Requests GPS, full address information and bd09ll coordinates, which match the map's
     * coordinate system, with a new fix every 1000 ms.
     */
    private LocationClientOption createLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);            //打开gps
        option.setAddrType("all");          //返回地址信息
        option.setCoorType("bd09ll");       //设置坐标类型
        option.setScanSpan(1000);           //定位间隔1000毫秒
        return option;
    }

    /**
     * Resets the session and picks the destination source from the preferred group. It then starts
     * location, registers the SIP listeners and subscribes to group state. Finally it applies any
     * user location from the intent and installs the map listeners.
     */
    @Override
    protected void onStart() {
        super.onStart();
        this.loginOk = false;
        this.stopped = false;
        this.resetState();
        // An empty or missing preferred group means there is no group: the talk button is hidden
        // and only the default destination is shown.
        String outPreferGroup = CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getOutPreferGroup();
        if (outPreferGroup == null || "".equals(outPreferGroup)) {
            this.groupNum = "";
            this.showDefaultDestination();
        } else {
            this.groupNum = GroupCall.getGroupNum(outPreferGroup);
            this.showGroupDestination();
        }
        // Seeds mapRotation so that the first syncMyLocationRotation acts only on a real change.
        this.mapRotation = this.baiduMap.getMapStatus().rotate;

        if (this.locationClient != null) {
            this.locationClient.registerLocationListener(this.locationListener);
            this.locationClient.start();                        //开始定位
            this.locationClient.requestLocation();
        }
        //注册群消息监听
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeGroupExtenStateListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().addGroupExtenStateListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().addGroupCallListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().addLoginResultListener(this);
        if (!this.groupNum.equals("")) {
            // This subscription is what later brings onGetGroupExtenState, which starts position
            // polling.
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().subscribeGroupState(GroupCall.getGroupNum(outPreferGroup));
        }
        /**
         * 设置地图缩放级别
         */
        MapStatusUpdate zoomTo = MapStatusUpdateFactory.zoomTo(15.0f);
        this.baiduMap.animateMapStatus(zoomTo);

        Intent startIntent = this.getIntent();
        // A caller may pass a user's sipnum together with lat and lon to show that user; all three
        // extras are required. The map is centred on that user, and firstLocation is cleared so
        // the first own fix does not move the map away.
        if (startIntent.hasExtra("user") && startIntent.hasExtra("lon") && startIntent.hasExtra("lat")) {
            LatLng userLocation = new LatLng(startIntent.getDoubleExtra("lat", 0), startIntent.getDoubleExtra("lon", 0));
            UserGisInfo userInfo = new UserGisInfo(startIntent.getStringExtra("user"));
            userInfo.clearMarkerBD();
            userInfo.name = SipUtil.matchSipName(userInfo.sipnum);
            this.addUserMarker(userInfo, userLocation);
            MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLng(userLocation);
            this.baiduMap.animateMapStatus(statusUpdate);
            this.firstLocation = false;
        }

        this.baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only the destination marker reacts, and every marker click is consumed by
                // returning true. Route results later replace this listener with the route
                // overlay.
                if (marker == destinationMarker) {
                    if (myLocation != null) {
                        if (destination != null) {
                            LatLng from = new LatLng(myLocation.latitude, myLocation.longitude);
                            LatLng to = destination;
                            // The distance is truncated to whole metres before formatting. For
                            // example, 2345.8 m becomes 2345 and is shown as 2.3公里.
                            int distance = (int) DistanceUtil.getDistance(from, to);
                            String des = formatDistance(distance);
                            Toast.makeText(MapActivity.this, "距离我:" + des, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return true;
            }
        });
        this.baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }

            @Override
            public void onMapClick(LatLng latlng) {
                // Map taps, long presses, double taps and status changes all resynchronise the
                // location layer's direction with the map rotation.
                syncMyLocationRotation();
            }
        });

        this.baiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {

            @Override
            public void onMapLongClick(LatLng point) {
                syncMyLocationRotation();
            }
        });
        this.baiduMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {

            @Override
            public void onMapDoubleClick(LatLng point) {
                syncMyLocationRotation();
            }
        });
        this.baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int onTouch) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus status) {
                // In mark mode with no route drawn, the start of a pan clears every map overlay
                // and swaps the static pin for the moving select icon.
                if ((Boolean) markLocationButton.getTag()) {
                    if (walkOverlay == null && driveOverlay == null) {
                        baiduMap.clear();
                        routeSelectShadow.setVisibility(View.VISIBLE);
                        routeSelectPoint.setVisibility(View.GONE);
                        selectPointIcon.setVisibility(View.VISIBLE);
                    }
                }
                syncMyLocationRotation();
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                // When the pan settles, the map centre becomes the destination and the static pin
                // returns.
                if ((Boolean) markLocationButton.getTag()) {
                    if (walkOverlay == null && driveOverlay == null) {
                        routeSelectPoint.setVisibility(View.VISIBLE);
                        selectPointIcon.setVisibility(View.GONE);
                        destination = status.target;
                    }
                }
                syncMyLocationRotation();
            }

            @Override
            public void onMapStatusChange(MapStatus arg0) {
                syncMyLocationRotation();
            }
        });

    }

    /**
     * Returns per-session state to its starting values: no fix, recentre on the next fix, no
     * members, no route, default route icons, and polling not yet started. It leaves the
     * destination and markers alone, so callers clear those separately.
     */
    private void resetState() {
        this.myLocation = null;
        this.firstLocation = true;
        this.userInfos.clear();
        this.routeType = 0;
        this.driveRouteButton.setImageResource(R.drawable.dordetia_ptt_gis_drive_route);
        this.walkRouteButton.setImageResource(R.drawable.dordetia_ptt_gis_walk_route);
        this.groupStateReady = false;
    }


    @Override
    protected void onDestroy() {
        // Releases the location layer, the offline map manager and the route search created in
        // initViews, then the map view.
        super.onDestroy();

        /**
         * 禁用图层定位
         */
        this.baiduMap.setMyLocationEnabled(false);

        //退出时销毁我们的MKOfflineMap类
        this.offlineMap.destroy();
        this.routePlanSearch.destroy();

        this.mapView.onDestroy();
    }

    /**
     * Pauses only those hot-city downloads that are still in progress, and skips cities without
     * update info. onResume restarts the suspended ones.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 暂停正在下载的离线地图
        for (MKOLSearchRecord record : this.hotCityList) {
            MKOLUpdateElement updateInfo = this.offlineMap.getUpdateInfo(record.cityID);
            if (updateInfo != null) {
                if (updateInfo.status == MKOLUpdateElement.DOWNLOADING) {
                    this.offlineMap.pause(record.cityID);
                }
            }
        }

        this.mapView.onPause();
    }

    @Override
    protected void onStop() {
        // Undoes onStart. It clears the destination and route, stops location, frees the
        // own-marker icon, and sets stopped so that late fixes and poll ticks are ignored. It then
        // removes the SIP listeners and unsubscribes from the group.
        super.onStop();
        this.clearDestination();

        //退出时，停止我们的定位服务
        if (this.locationClient != null) {
            this.locationClient.unRegisterLocationListener(this.locationListener);
            this.locationClient.stop();
        }

        if (this.iconBitmap != null) {
            this.iconBitmap.recycle();
            this.iconBitmap = null;
        }

        this.stopped = true;

        //注销事件监听器
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeGroupExtenStateListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeGroupCallListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeLoginResultListener(this);
        if (!"".equals(this.groupNum)) {
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().unSubscribeGroupState(groupNum);
        }
        this.userInfos.clear();
    }

    @Override
    protected void onResume() {
        // Restores the talk button's look from the call manager's current group state, then
        // resumes suspended offline downloads and the map view.
        super.onResume();
        State groupState = CallManager.getGroupState();
        String talkNum = CallManager.getTalkNum();
        String userName = CallManager.getUserName();
        DordetiaLog.v("MapActivity", "onResume()" + groupState);

        // With NO_RIGHT and a known talker, the button shows talking when the talker is this user
        // and listening otherwise. HAVE_RIGHT, IDLE and TALK_APPLYING each map to their own look,
        // and any other state leaves the button unchanged.
        if (groupState == State.NO_RIGHT && talkNum != null) {
            //user has the talk right
            if (talkNum.equals(userName)) {
                this.showTalkState();
            } else {
                this.showListenState(talkNum);
            }
        } else if (groupState == State.HAVE_RIGHT) {
            this.showFreeState();
        } else if (groupState == State.IDLE) {
            this.showIdleState();
        } else if (groupState == State.TALK_APPLYING) {
            this.showApplyingState();
        }

        // 恢复暂停的离线地图下载
        for (MKOLSearchRecord record : this.hotCityList) {
            MKOLUpdateElement updateInfo = this.offlineMap.getUpdateInfo(record.cityID);
            if (updateInfo != null && updateInfo.status == MKOLUpdateElement.SUSPENDED) {
                this.offlineMap.start(record.cityID);
            }
        }

        this.mapView.onResume();
    }

    /**
     * Merges a member-state report for the preferred group into userInfos. The outer map is keyed
     * by group name. In that group's map, each key other than status names a member, and its value
     * ends with 不在线 when the member is offline.
     */
    @Override
    public void onGetGroupExtenState(Map<String, Map<String, String>> groupExtenStateMap) {
        if (groupExtenStateMap != null) {
            Map<String, Map<String, String>> allExtenStateMap = new HashMap<String, Map<String, String>>();
            allExtenStateMap.putAll(groupExtenStateMap);
            Map<String, String> extenState = allExtenStateMap.get(GroupCall.getGroupName(CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getOutPreferGroup()));

            if (extenState != null) {
                Object[] keyArray = extenState.keySet().toArray();
                for (Object object : keyArray) {
                    String keys = object.toString();
                    if (keys != null && !"status".equals(keys)) {
                        // Each key other than "status" is sipnum<name> or a bare sipnum. For
                        // "1001<abc>", sipnum is "1001" and name is "abc". A missing or empty name,
                        // or one equal to the number, is replaced by matchSipName.
                        String[] split = keys.split("<");
                        String sipnum = split[0];
                        String name = split.length > 1 ? split[1].substring(0, split[1].length() - 1) : sipnum;
                        if ("".equals(name) || null == name) {
                            name = sipnum;
                        }
                        if (sipnum.equals(name)) {
                            name = SipUtil.matchSipName(sipnum);
                        }
                        boolean online;
                        // A member counts as online unless its state text ends with 不在线. An
                        // offline member keeps its entry, but clearMarkerBD is called on it.
                        String exten = extenState.get(keys);
                        if (!exten.endsWith("不在线")) {
                            online = true;
                        } else {
                            online = false;
                        }

                        // New numbers are added with their name. Known numbers only get their
                        // online flag updated, so their names are not refreshed here.
                        if (!this.userInfos.containsSipnum(sipnum)) {
                            this.userInfos.add(sipnum, name, online);
                        } else {
                            UserGisInfo userInfo = this.userInfos.get(sipnum);
                            userInfo.online = online;
                            if (!online) {
                                userInfo.clearMarkerBD();
                            }
                        }
                    }
                }
                // Only the first report after a reset starts the poller; later reports just update
                // userInfos, which the running poller reads.
                if (!this.groupStateReady) {
                    this.groupStateReady = true;
                    this.runOnUiThread(this.queryRunnable);
                }
            }
        }
    }

    @Override
    public void onGroupDestinationSet(Object obj) {
        // Accepts a destination pushed for the current group or for the default group 000000. It
        // replaces any previous destination, route and marker with a red labelled marker. Latitude
        // and longitude arrive as strings and are parsed with Double.parseDouble.
        if (obj instanceof GroupGisDestination) {
            GroupGisDestination gisDest = (GroupGisDestination) obj;
            if (gisDest.groupNo.equals(this.groupNum) || gisDest.groupNo.equals("000000")) {
                this.clearDestination();
                this.showRouteButtons();
                this.destination = new LatLng(Double.parseDouble(gisDest.latitude), Double.parseDouble(gisDest.longitude));
                this.routeIcon = BitmapDescriptorFactory.fromBitmap(createLabelBitmap(getResources().getDrawable(R.drawable.dordetia_ptt_gis_destination_maker),
                        gisDest.desc, destinationTextSize, Color.RED));
                // 构建MarkerOption，用于在地图上添加Marker
                MarkerOptions options = new MarkerOptions()
                        .position(this.destination)
                        .icon(this.routeIcon)
                        .zIndex(9);

                this.destinationMarker = (Marker) this.baiduMap.addOverlay(options);
            }
        }
    }

    @Override
    public void onGroupDestinationRemove(String groupNo) {

        // A removal for the current group or for 000000 hides the route buttons and drops the
        // destination, its icon, its marker and both route overlays. Unlike clearDestination, it
        // leaves routeType unchanged.
        if (this.groupNum.equals(groupNo) || "000000".equals(groupNo)) {
            this.setRouteButtonsVisible(View.GONE);
            this.destination = null;
            if (this.routeIcon != null) {
                this.routeIcon.recycle();
                this.routeIcon = null;
            }

            if (this.destinationMarker != null) {
                this.destinationMarker.remove();
                this.destinationMarker = null;
            }
            if (this.walkOverlay != null) {
                this.walkOverlay.clearOverlays();
                this.walkOverlay = null;
            }
            if (this.driveOverlay != null) {
                this.driveOverlay.clearOverlays();
                this.driveOverlay = null;
            }
        }
    }

    @Override
    public void onLoginResult(int resultCode) {

        // Only LOGIN_ORGOK matters here; it sets loginOk so that the next placement pass rebuilds
        // member markers.
        switch (resultCode) {
            case SipPhone.SipPhoneListener.LOGIN_ORGOK:
                this.loginOk = true;
                DordetiaLog.d("MapActivity", "case SipPhone.SipPhoneListener.LOGIN_ORGOK:");
                break;
            default:
                break;
        }
    }

    @Override
    public void onGroupFree() {
        // These group callbacks only change the talk button's look. Each show method posts its
        // change through runOnUiThread, so it can be called from any thread.
        this.showFreeState();
    }

    @Override
    public void onGroupIdle() {
        this.showIdleState();
    }

    @Override
    public void onGroupListen(String talkNum) {
        this.showListenState(talkNum);
    }

    @Override
    public void onGroupTalk() {
        this.showTalkState();
    }

    @Override
    public void onGroupTalkApplying() {
        this.showApplyingState();
    }

    @Override
    public void onHaveUpGroup(String groupNo, boolean isMuticastTransferOk) {
    }

    @Override
    public void onJoinGroupOK(String groupNo, String groupname) {

    }

    @Override
    public void haveExitGroup() {

    }

    @Override
    public void onOutPreferGroup(String oldGroup, String newGroup) {
        DordetiaLog.v("MapActivity", "sipPhone onOutPreferGroup");
        // On a change of preferred group, records the new number and switches groups on the UI
        // thread. The old number is captured first because switchGroup needs it to unsubscribe.
        if (!this.groupNum.equals(newGroup)) {
            final String oldGroupTemp = this.groupNum;//刷新前群号
            this.groupNum = newGroup;
            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    switchGroup(oldGroupTemp);
                }
            });
        }
    }

    @Override
    public void onMapLoaded() {
        // Places the scale control 50 dp from the right edge and 15 pixels from the top; on a
        // 1080-pixel screen with density 3 that is x = 1080 - 150 = 930. The built-in zoom
        // controls are hidden because the activity has its own zoom buttons.
        mapView.setScaleControlPosition(new Point(screenWidth - (int) (50 * density), 15));
        mapView.showZoomControls(false);
    }

    //地图定位监听器
    private class MyLocationListener extends BDAbstractLocationListener {
        /**
         * 接收异步返回的定位结果，参数是BDLocation类型参数
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes that arrive after onStop are dropped.
            if (stopped) {
                return;
            }

            if (location != null) {
                //这里的坐标类型是BD09LL
                myLocation = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .direction(mapRotation)
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude())
                        .build();

                // recenter captures whether this is the first fix before the flag is cleared.
                boolean recenter = firstLocation;
                if (firstLocation) {
                    firstLocation = false;
                }
                LatLng locationMe = new LatLng(myLocation.latitude, myLocation.longitude);
                // Each fix replaces the user's own marker with a new one; the first fix also
                // recentres the map on it.
                if (myLocationMarker != null) {
                    myLocationMarker.remove();
                }
                // The old icon is recycled only after its marker has been removed;
                // addMyLocationMarker then stores the new icon in iconBitmap.
                if (iconBitmap != null) {
                    iconBitmap.recycle();
                    iconBitmap = null;
                }
                myLocationMarker = addMyLocationMarker(locationMe);
                if (recenter) {
                    MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLng(locationMe);
                    baiduMap.animateMapStatus(statusUpdate);
                }
            }
        }
    }

    /**
     * Polls group member positions. Each tick clears queryUsers, has GroupLocationLoader fetch
     * locations for userInfos into it, and reposts itself after 5000 ms. It stops rescheduling
     * once stopped is set, and switchGroup removes its pending post.
     */
    class GroupLocationPoller implements Runnable {
        /**
         * 循环调用更新用户的经纬度
         */
        @Override
        public void run() {
            DordetiaLog.v("MapActivity", "LocQueryRun, stopped:" + stopped);
            if (!stopped) {
                queryUsers.clear();
                GroupLocationLoader fetcher = new GroupLocationLoader(MapActivity.this, MapActivity.this, userInfos, queryUsers);
                fetcher.fetchMemberLocations();
                handler.postDelayed(this, 5000);
            }
        }
    }

    /**
     * Places group members from the latest poll. Each entry with a positive latitude and longitude
     * is converted from WGS-84 to GCJ-02 and then to BD-09, the map's system, and matched to a
     * known member by sipnum. Entries for unknown numbers or for this user are skipped.
     */
    @Override
    public void run() {
        int size = this.queryUsers.size();
        int i = 0;
        for (; i < size; i++) {
            UserGisInfo queryUser = this.queryUsers.get(i);
            // Zero or negative coordinates are treated as having no position and are skipped.
            if (queryUser.lat <= 0 || queryUser.lon <= 0) {
                continue;
            }
            Gps gcj02 = PositionUtil.gps84_To_Gcj02(queryUser.lat, queryUser.lon);//将国际84标准系转换为国测局标准系
            Gps bd09 = PositionUtil.gcj02_To_Bd09(gcj02.getWgLat(), gcj02.getWgLon());//将国测局标准系转换为百度标准系
            LatLng userLocation = new LatLng(bd09.getWgLat(), bd09.getWgLon());
            UserGisInfo userInfo = this.userInfos.get(queryUser.sipnum);
            String userName = CallManager.getUserName();
            if (userInfo != null && !userInfo.sipnum.equals(userName)) {
                // An existing marker is moved in place, unless a login has just succeeded; in that
                // case it is rebuilt with a newly matched name and a new label. A member without a
                // marker gets a new one.
                if (userInfo.marker != null) {
                    if (this.loginOk) {
                        userInfo.clearMarkerBD();
                        userInfo.name = SipUtil.matchSipName(userInfo.sipnum);
                        this.addUserMarker(userInfo, userLocation);
                    } else {
                        userInfo.marker.setPosition(userLocation);
                    }
                } else {
                    this.addUserMarker(userInfo, userLocation);
                }
            }
        }

        // The loop always ends with i equal to size, so loginOk is cleared whenever this pass had
        // at least one entry, even if every entry was skipped.
        if (i > 0) {
            this.loginOk = false;
        }
    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult arg0) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // Draws the first driving route only if driving is still the chosen type; a null or failed
        // result just shows a not-found toast. The drawn overlay becomes the marker click
        // listener, replacing the destination distance listener.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
        } else {
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                if (this.routeType == 2) {
                    this.routeLine = result.getRouteLines().get(0);
                    DrivingRouteOverlay overlay = new DrivingRouteOverlay(this.baiduMap);
                    this.baiduMap.setOnMarkerClickListener(overlay);
                    this.driveOverlay = overlay;
                    overlay.setData(result.getRouteLines().get(0));
                    overlay.redraw();
                    overlay.zoomToFit();
                }
            }
        }
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult arg0) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
        // This activity only requests walking and driving searches; here only a failure produces a
        // toast.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
        } else {
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {

            }
        }
    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult arg0) {

    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        // Same handling as driving, but for routeType 1 and the walking overlay.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }

        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
        } else {
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                if (this.routeType == 1) {
                    this.routeLine = result.getRouteLines().get(0);
                    WalkingRouteOverlay overlay = new WalkingRouteOverlay(this.baiduMap);
                    this.baiduMap.setOnMarkerClickListener(overlay);
                    this.walkOverlay = overlay;
                    overlay.setData(result.getRouteLines().get(0));
                    overlay.redraw();
                    overlay.zoomToFit();
                }
            }
        }
    }


    @Override
    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {

        // Pressing the talk button applies for the floor, and lifting or cancelling releases it.
        // Returning false leaves the button's normal touch handling in place.
        switch (paramMotionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.applyGroupCall();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.releaseGroupCall();
                break;

            default:
                break;
        }

        return false;
    }


    private void releaseGroupCall() {
        // Releasing is skipped when there is no group, matching applyGroupCall, which only shows a
        // toast in that case.
        if (!this.groupNum.equals("")) {
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().groupCallRelease();
        }
    }

    /**
     * 申请组呼话权
     */
    private void applyGroupCall() {
        if (this.groupNum.equals("")) {
            Toast.makeText(this, "不在任何组,不能发起组呼", Toast.LENGTH_SHORT).show();
        } else {
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().groupCallApply();
        }
    }

    @Override
    public void onGetOfflineMapState(int type, int state) {
        // Offline map progress events are accepted and ignored.
        switch (type) {
            default:
                break;
        }
    }

    /**
     * 清除路线图层并复位当前路线按钮的图标
     *
     * @param id 点击的路线类型：1 步行，2 驾车
     */
    private void updateRouteIcons(int id) {
        // Both overlays are always cleared. Then only the icon of the route type that was active
        // before this tap is reset, which leaves onClick to set the icon of a route it starts.
        if (this.walkOverlay != null) {
            this.walkOverlay.clearOverlays();
            this.walkOverlay = null;
        }

        if (this.driveOverlay != null) {
            this.driveOverlay.clearOverlays();
            this.driveOverlay = null;
        }

        switch (id) {
            case 2:
                if (this.routeType == 2) {
                    this.driveRouteButton.setImageResource(R.drawable.dordetia_ptt_gis_drive_route);
                } else if (this.routeType == 1) {
                    this.walkRouteButton.setImageResource(R.drawable.dordetia_ptt_gis_walk_route);
                }
                break;

            case 1:
                if (this.routeType == 1) {
                    this.walkRouteButton.setImageResource(R.drawable.dordetia_ptt_gis_walk_route);
                } else if (this.routeType == 2) {
                    this.driveRouteButton.setImageResource(R.drawable.dordetia_ptt_gis_drive_route);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Shows the preferred group's stored destination, falling back to the default group 000000; if
     * neither exists, the route buttons are hidden. The label is the destination description on
     * red, above the destination pin.
     */
    private void showGroupDestination() {

        GroupGisDestination gisDest = GroupGisDestination.getGroupGisDest(this.groupNum);

        if (gisDest == null) {
            /** 使用默认目的地 */
            gisDest = GroupGisDestination.getGroupGisDest("000000");
        }
        DordetiaLog.v("MapActivity", "group no:" + this.groupNum);
        if (gisDest == null) {
            DordetiaLog.v("MapActivity", "no group destination");
            this.setRouteButtonsVisible(View.GONE);
        } else {
            DordetiaLog.v("MapActivity", "description:" + gisDest.desc + ",latitude:" + gisDest.latitude);
            this.destination = new LatLng(Double.parseDouble(gisDest.latitude), Double.parseDouble(gisDest.longitude));
            this.routeIcon = BitmapDescriptorFactory.fromBitmap(createLabelBitmap(getResources().getDrawable(R.drawable.dordetia_ptt_gis_destination_maker),
                    gisDest.desc, destinationTextSize, Color.RED));
            // 构建MarkerOption，用于在地图上添加Marker
            MarkerOptions options = new MarkerOptions()
                    .position(this.destination)
                    .icon(this.routeIcon)
                    .zIndex(9);

            this.destinationMarker = (Marker) this.baiduMap.addOverlay(options);
        }
    }

    private void showDefaultDestination() {
        // Used when there is no preferred group: it hides the talk button and shows only the
        // default group's destination, if there is one.
        this.talkButton.setVisibility(View.GONE);
        GroupGisDestination gisDest = GroupGisDestination.getGroupGisDest("000000");
        DordetiaLog.v("MapActivity", "group no:" + this.groupNum);
        if (gisDest == null) {
            DordetiaLog.v("MapActivity", "no group destination");
            this.setRouteButtonsVisible(View.GONE);
        } else {
            DordetiaLog.v("MapActivity", "description:" + gisDest.desc + ",latitude:" + gisDest.latitude);
            this.destination = new LatLng(Double.parseDouble(gisDest.latitude), Double.parseDouble(gisDest.longitude));
            this.routeIcon = BitmapDescriptorFactory.fromBitmap(createLabelBitmap(getResources().getDrawable(R.drawable.dordetia_ptt_gis_destination_maker),
                    gisDest.desc, destinationTextSize, Color.RED));
            // 构建MarkerOption，用于在地图上添加Marker
            MarkerOptions options = new MarkerOptions()
                    .position(this.destination)
                    .icon(this.routeIcon)
                    .zIndex(9);
            this.destinationMarker = (Marker) this.baiduMap.addOverlay(options);
        }
    }

    /**
     * Pushes the map rotation into the location layer as its direction, but only after the first
     * fix and only when the rotation has changed. Accuracy and position are copied from the last
     * fix.
     */
    private void syncMyLocationRotation() {
        MapStatus mapStatus = this.baiduMap.getMapStatus();
        if (!this.firstLocation && this.myLocation != null && this.mapRotation != mapStatus.rotate) {
            this.mapRotation = mapStatus.rotate;
            MyLocationData locationData = new MyLocationData.Builder()
                    .accuracy(this.myLocation.accuracy)
                    .direction(this.mapRotation)
                    .latitude(this.myLocation.latitude)
                    .longitude(this.myLocation.longitude)
                    .build();


            this.baiduMap.setMyLocationData(locationData);
        }
    }

    static String formatDistance(int distance) {
        // Formats metres. Values below 1000 stay in whole metres, so 999 gives 999米. Larger values
        // become kilometres rounded to one decimal: 2345 gives round(23.45) = 23, so 2.3公里, and
        // 1550 gives 16, so 1.6公里.
        if (distance < 1000) {
            return distance + "米";
        } else {
            return (Math.round((double) distance / 100) / 10.0) + "公里";
        }
    }

    private void setRouteButtonsVisible(final int visible) {

        // Posts through runOnUiThread, so callers such as onGroupDestinationRemove need not be on
        // the UI thread. The target, walk and drive buttons always share one visibility.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                targetButton.setVisibility(visible);
                walkRouteButton.setVisibility(visible);
                driveRouteButton.setVisibility(visible);

            }
        });

    }

    /**
     * 创建提示标签图标
     *
     * @param drawable
     * @param text
     * @param textsize
     * @param color
     * @return
     */
    public static Bitmap createLabelBitmap(Drawable drawable, String text, float textsize, int color) {
        // Builds a bitmap with the text on a coloured box, and the drawable centred beneath it.
        // Text size comes from the static density, so initViews must have run first.
        Paint tagPaint = new Paint();
        // 去锯齿
        tagPaint.setAntiAlias(true);
        // 描边宽度
        tagPaint.setStrokeWidth(3);
        tagPaint.setStrokeCap(Paint.Cap.ROUND);
        // 字体大小
        tagPaint.setTextSize(density * textsize + 0.5f);
        // 斜体衬线字体
        tagPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
        // 获取文字边界
        Rect bounds = new Rect();
        // The bounds are relative to the text baseline, so their top is negative. For example, a
        // label 60 pixels wide and 20 high gives bounds 63 wide after the 3-pixel right margin.
        tagPaint.getTextBounds(text, 0, text.length(), bounds);
        // 右侧留出3像素
        bounds.set(bounds.left, bounds.top, bounds.right + 3, bounds.bottom);
        tagPaint.setColor(color);

        int width;
        // The width is the larger of the icon and the text. The height adds the text height, the
        // icon height and a 3-pixel gap, so text of 63×20 with a 40×50 icon gives a 63×73 bitmap.
        if (drawable.getIntrinsicWidth() > bounds.width()) {
            width = drawable.getIntrinsicWidth();
        } else {
            width = bounds.width();
        }

        // 创建图片
        Bitmap bitmap = Bitmap.createBitmap(width, bounds.height() + drawable.getIntrinsicHeight() + 3,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);//开始绘制图片
        // Shifting down by the text height puts the baseline at y = 20 in that example. The box,
        // drawn in baseline-relative bounds, and the text then fill the top strip.
        canvas.translate(0, bounds.height());
        // 先绘制背景
        canvas.drawRect(bounds, tagPaint);

        //开始绘制文字
        tagPaint.setColor(Color.BLACK);
        canvas.drawText(text, 0, 0, tagPaint);

        //绘制图片drawable
        drawable.setBounds(width / 2 - drawable.getIntrinsicWidth() / 2, 3,
                width / 2 + drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() + 3);
        // The icon sits 3 pixels below the baseline, centred horizontally. In the example it spans
        // x 11 to 51 (63/2 - 40/2 = 11) and y 23 to 73 of the bitmap.
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Free, idle and listening share the default talk button look at alpha 200 out of 255, while
     * talking and applying share the pressed look.
     */
    public void showFreeState() {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                talkButton.setBackgroundResource(R.drawable.map_talk_default);
                talkButton.getBackground().setAlpha(200);
            }
        });
    }

    public void showIdleState() {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                talkButton.setBackgroundResource(R.drawable.map_talk_default);
                talkButton.getBackground().setAlpha(200);
            }
        });
    }

    public void showListenState(final String sipnum) {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                talkButton.setBackgroundResource(R.drawable.map_talk_default);
                talkButton.getBackground().setAlpha(200);
            }
        });
    }

    public void showTalkState() {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                talkButton.setBackgroundResource(R.drawable.map_talk_down);
                talkButton.getBackground().setAlpha(200);
            }
        });
    }

    public void showApplyingState() {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                DordetiaLog.v("MapActivity", "onTalkApplying");
                talkButton.setBackgroundResource(R.drawable.map_talk_down);
                talkButton.getBackground().setAlpha(200);
            }
        });
    }

    /**
     * 刷新团组
     *
     * @param oldGroup
     */
    private void switchGroup(String oldGroup) {
        // The order matters: the old destination and route are cleared and the old group is
        // unsubscribed before resetState and the new destination. The poller's pending post is
        // then removed, and since resetState cleared groupStateReady, the new group's first state
        // report restarts it.
        this.clearDestination();
        //重置按钮
        this.showRouteButtons();
        //取消订阅旧组状态
        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().unSubscribeGroupState(oldGroup);

        this.resetState();
        this.showGroupDestination();
        String outPreferGroup = CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getOutPreferGroup();
        this.handler.removeCallbacks(this.queryRunnable);
        // Subscribes with the number derived from the SIP phone's current preferred group, not
        // with the newGroup value given to onOutPreferGroup.
        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().subscribeGroupState(GroupCall.getGroupNum(outPreferGroup));
    }

    /**
     * 清除目的地、路线图层及目的地标记
     */
    private void clearDestination() {
        // Resets the route type and frees the destination icon, the marker and both route
        // overlays. It does not change button visibility or the mark-mode tag.
        this.routeType = 0;

        if (this.routeIcon != null) {
            this.routeIcon.recycle();
            this.routeIcon = null;
        }
        this.destination = null;
        if (this.destinationMarker != null) {
            this.destinationMarker.remove();
            this.destinationMarker = null;
        }
        if (this.walkOverlay != null) {
            this.walkOverlay.clearOverlays();
            this.walkOverlay = null;
        }
        if (this.driveOverlay != null) {
            this.driveOverlay.clearOverlays();
            this.driveOverlay = null;
        }
    }

    /**
     * 显示路线控件
     */
    private void showRouteButtons() {
        // Resets both route icons to their idle images and shows the target and route buttons,
        // posting the change through runOnUiThread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                driveRouteButton.setImageResource(R.drawable.dordetia_ptt_gis_drive_route);
                walkRouteButton.setImageResource(R.drawable.dordetia_ptt_gis_walk_route);
                targetButton.setVisibility(View.VISIBLE);
                walkRouteButton.setVisibility(View.VISIBLE);
                driveRouteButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void addUserMarker(UserGisInfo userInfo, LatLng userLocation) {
        // Gives userInfo a new light green label of name and sipnum above the others pin, and
        // places a marker with it. userInfo.bd and userInfo.marker are overwritten without
        // touching the previous values.
        userInfo.bd = BitmapDescriptorFactory.fromBitmap(createLabelBitmap(getResources().getDrawable(R.drawable.dordetia_ptt_gis_others_location),
                userInfo.name + " (" + userInfo.sipnum + ")", destinationTextSize, 0xFF88FF88));
        MarkerOptions options = new MarkerOptions()
                .position(userLocation)
                .icon(userInfo.bd)
                .zIndex(9);
        userInfo.marker = (Marker) this.baiduMap.addOverlay(options);
    }

    private Marker addMyLocationMarker(LatLng locationMe) {

        // Builds the own marker, labelled 我 with the call manager's user name. Its icon is
        // recorded in iconBitmap so that the next fix or onStop can recycle it, and the caller
        // keeps the returned marker.
        BitmapDescriptor myLocationIcon = BitmapDescriptorFactory.fromBitmap(createLabelBitmap(getResources().getDrawable(R.drawable.dordetia_ptt_gis_mylocation),
                "我" + " (" + CallManager.getUserName() + ")", myLocationTextSize, 0xFF88FF88));
        this.iconBitmap = myLocationIcon;

        MarkerOptions options = new MarkerOptions()
                .position(locationMe)
                .icon(myLocationIcon)
                .zIndex(9);

        return (Marker) this.baiduMap.addOverlay(options);
    }
}
