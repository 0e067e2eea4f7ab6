package com.garvinix.hubcompanion;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {
    }

    public static final class color {
        public static final int BlackBg = 2131034112;
        public static final int black = 2131034146;
        public static final int constraintColor = 2131034170;
        public static final int deliverColor = 2131034171;
        public static final int hbDarkGray = 2131034218;
        public static final int hbGray = 2131034219;
        public static final int hbOrange = 2131034220;
        public static final int ic_hub_background = 2131034223;
        public static final int ic_hub_icon_background = 2131034224;
        public static final int purple_200 = 2131034721;
        public static final int purple_500 = 2131034722;
        public static final int purple_700 = 2131034723;
        public static final int teal_200 = 2131034736;
        public static final int teal_700 = 2131034737;
        public static final int trackList = 2131034740;
        public static final int white = 2131034741;

        private color() {
        }
    }

    public static final class drawable {
        public static final int account = 2131165298;
        public static final int btn_border_style = 2131165301;
        public static final int btn_orange_border_style = 2131165306;
        public static final int buttonbackground = 2131165311;
        public static final int cameraborder = 2131165312;
        public static final int camerabordergray = 2131165313;
        public static final int deliver = 2131165333;
        public static final int edittextbackground = 2131165339;
        public static final int hubcompanion = 2131165342;
        public static final int ic_baseline_arrow_back_24 = 2131165343;
        public static final int ic_baseline_arrow_forward_24 = 2131165344;
        public static final int ic_baseline_camera_alt_24 = 2131165345;
        public static final int ic_baseline_close_24 = 2131165346;
        public static final int ic_baseline_done_24 = 2131165347;
        public static final int ic_baseline_hourglass_bottom_24 = 2131165348;
        public static final int ic_baseline_language_24 = 2131165349;
        public static final int ic_baseline_logout_24 = 2131165350;
        public static final int ic_baseline_not_interested_24 = 2131165351;
        public static final int ic_baseline_qr_code_scanner_24 = 2131165352;
        public static final int ic_baseline_remove_circle_24 = 2131165353;
        public static final int ic_baseline_warning_24 = 2131165354;
        public static final int ic_baseline_workspaces_24 = 2131165355;
        public static final int ic_hub_background = 2131165357;
        public static final int ic_launcher_background = 2131165359;
        public static final int ic_launcher_foreground = 2131165360;
        public static final int information = 2131165368;
        public static final int lock = 2131165369;
        public static final int logs = 2131165370;
        public static final int maindeliver = 2131165379;
        public static final int mainlogs = 2131165380;
        public static final int mainscan = 2131165381;
        public static final int mainvector = 2131165382;
        public static final int scan = 2131165445;
        public static final int track = 2131165449;

        private drawable() {
        }
    }

    public static final class font {
        public static final int fontawesomeicon = 2131230720;
        public static final int gilroysemifont = 2131230721;
        public static final int heebohc = 2131230722;
        public static final int iconfont = 2131230723;
        public static final int iconwebfont = 2131230724;
        public static final int interbold = 2131230725;
        public static final int interegular = 2131230726;
        public static final int intersemibold = 2131230727;
        public static final int mediuminter = 2131230728;
        public static final int secularone = 2131230729;

        private font() {
        }
    }

    public static final class id {
        public static final int GrdReasons = 2131296261;
        public static final int barcode_text = 2131296346;
        public static final int btnAll = 2131296358;
        public static final int btnBack = 2131296359;
        public static final int btnBackDeliver = 2131296360;
        public static final int btnCameraOpenClose = 2131296361;
        public static final int btnCancel = 2131296362;
        public static final int btnConfirm = 2131296363;
        public static final int btnCountinueScan = 2131296364;
        public static final int btnDelyPackage = 2131296365;
        public static final int btnEditTextConfirm = 2131296366;
        public static final int btnError = 2131296367;
        public static final int btnFinishScaning = 2131296368;
        public static final int btnMainEditTextButton = 2131296369;
        public static final int btnMultiDelyCancel = 2131296370;
        public static final int btnPhotoCancel = 2131296371;
        public static final int btnPhotoConfirm = 2131296372;
        public static final int btnPinLogin = 2131296373;
        public static final int btnRefuPackage = 2131296374;
        public static final int btnRetryEventAssigment = 2131296375;
        public static final int btnRmv = 2131296376;
        public static final int btnScan = 2131296377;
        public static final int btnSetCamera = 2131296378;
        public static final int btnSignatureCancel = 2131296379;
        public static final int btnSignatureConfirm = 2131296380;
        public static final int btnSuccess = 2131296381;
        public static final int btnTrackInfo = 2131296382;
        public static final int btn_deliver = 2131296383;
        public static final int btn_error = 2131296384;
        public static final int btn_logout = 2131296385;
        public static final int btn_scan = 2131296386;
        public static final int btn_track = 2131296387;
        public static final int camera_capture_button = 2131296391;
        public static final int chckErrorDetail = 2131296402;
        public static final int check = 2131296403;
        public static final int constraintLayoutMail = 2131296418;
        public static final int constraintLayoutPin = 2131296419;
        public static final int deliverParcelImage = 2131296439;
        public static final int deliverParcelText = 2131296440;
        public static final int edtFirstnameLastname = 2131296470;
        public static final int gr_scanparcel = 2131296503;
        public static final int headCheckBox = 2131296510;
        public static final int headTitleBarcode = 2131296511;
        public static final int headTitleError = 2131296512;
        public static final int hubCompainText = 2131296519;
        public static final int imageView = 2131296527;
        public static final int imageView3 = 2131296528;
        public static final int imageView32 = 2131296529;
        public static final int imageView4 = 2131296530;
        public static final int imageView5 = 2131296531;
        public static final int imgLanguage = 2131296532;
        public static final int imgPhoto = 2131296533;
        public static final int imgRemovePhoto = 2131296534;
        public static final int info_text = 2131296539;
        public static final int linearLayout = 2131296556;
        public static final int linearLayout2 = 2131296557;
        public static final int linearLayout3 = 2131296558;
        public static final int linearLayout4 = 2131296559;
        public static final int linearLayout5 = 2131296560;
        public static final int linearLayout6 = 2131296561;
        public static final int linearLayout7 = 2131296562;
        public static final int lineerLayoutText = 2131296563;
        public static final int loginButton = 2131296566;
        public static final int loginButtonPin = 2131296567;
        public static final int lstError = 2131296568;
        public static final int mainActivity = 2131296569;
        public static final int menuSuccesLogText = 2131296593;
        public static final int menuUnsuccesLogText = 2131296594;
        public static final int multidelyinfo = 2131296628;
        public static final int password = 2131296661;
        public static final int passwordPin = 2131296662;
        public static final int pinview = 2131296670;
        public static final int prgIsServer = 2131296674;
        public static final int progress = 2131296675;
        public static final int rcyPhoto = 2131296680;
        public static final int rcyclerErrorDetail = 2131296681;
        public static final int recyclerView = 2131296684;
        public static final int scanParcelImage = 2131296696;
        public static final int scanParcelText = 2131296697;
        public static final int signaturePad = 2131296723;
        public static final int surface_view = 2131296756;
        public static final int tabItemError = 2131296757;
        public static final int tabItemMail = 2131296758;
        public static final int tabItemPending = 2131296759;
        public static final int tabItemPin = 2131296760;
        public static final int tabItemSuccess = 2131296761;
        public static final int tabLayout = 2131296762;
        public static final int tabLayoutPinLogin = 2131296763;
        public static final int text = 2131296778;
        public static final int text1 = 2131296779;
        public static final int textHead = 2131296782;
        public static final int textView = 2131296787;
        public static final int textView10 = 2131296788;
        public static final int textView11 = 2131296789;
        public static final int textView12 = 2131296790;
        public static final int textView13 = 2131296791;
        public static final int textView14 = 2131296792;
        public static final int textView15 = 2131296793;
        public static final int textView16 = 2131296794;
        public static final int textView17 = 2131296795;
        public static final int textView2 = 2131296796;
        public static final int textView20 = 2131296797;
        public static final int textView3 = 2131296798;
        public static final int textView4 = 2131296799;
        public static final int textView6 = 2131296800;
        public static final int textView7 = 2131296801;
        public static final int textView8 = 2131296802;
        public static final int trackImage = 2131296820;
        public static final int trackParcel = 2131296821;
        public static final int trackParcelImage = 2131296822;
        public static final int trackParcelText = 2131296823;
        public static final int trackText = 2131296824;
        public static final int track_barcode_text = 2131296825;
        public static final int txtAndroidId = 2131296834;
        public static final int txtBarcode = 2131296835;
        public static final int txtCenter = 2131296836;
        public static final int txtCorrect = 2131296837;
        public static final int txtDate = 2131296838;
        public static final int txtEEvent = 2131296839;
        public static final int txtETime = 2131296840;
        public static final int txtErrorDEvent = 2131296841;
        public static final int txtErrorDTime = 2131296842;
        public static final int txtErrorDetailBarcode = 2131296843;
        public static final int txtErrorDetailText = 2131296844;
        public static final int txtErrorPid = 2131296845;
        public static final int txtErrorTotalNumber = 2131296846;
        public static final int txtEvent = 2131296847;
        public static final int txtEventId = 2131296848;
        public static final int txtEventName = 2131296849;
        public static final int txtEventText = 2131296850;
        public static final int txtFailure = 2131296851;
        public static final int txtId = 2131296852;
        public static final int txtLoginNavigation = 2131296853;
        public static final int txtLogsPending = 2131296854;
        public static final int txtNumberError = 2131296855;
        public static final int txtNumberPending = 2131296856;
        public static final int txtNumberSuccess = 2131296857;
        public static final int txtPhotoCargoId = 2131296858;
        public static final int txtSignatureCod = 2131296859;
        public static final int txtSignatureExWorks = 2131296860;
        public static final int txtSignatureTotal = 2131296861;
        public static final int txtTime = 2131296862;
        public static final int txtTittle = 2131296863;
        public static final int txtTotal = 2131296864;
        public static final int txtTrackCargoId = 2131296865;
        public static final int txtTrackDialogBarcode = 2131296866;
        public static final int txtTrackDialogCenter = 2131296867;
        public static final int txtTrackDialogDate = 2131296868;
        public static final int txtTrackDialogDestination = 2131296869;
        public static final int txtTrackDialogEntryUser = 2131296870;
        public static final int txtTrackDialogEventDescription = 2131296871;
        public static final int txtTrackDialogTime = 2131296872;
        public static final int txtTrackReceiverInfo = 2131296873;
        public static final int txtTrackSenderInfo = 2131296874;
        public static final int txt_description = 2131296875;
        public static final int txt_icon = 2131296876;
        public static final int txt_tittle = 2131296877;
        public static final int username = 2131296883;
        public static final int usernamePin = 2131296884;
        public static final int view2 = 2131296886;
        public static final int view3 = 2131296887;
        public static final int viewFinder = 2131296888;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_confirm_scan_screen = 2131492892;
        public static final int activity_confirm_track_parcel_screen = 2131492893;
        public static final int activity_delivery_parcel = 2131492894;
        public static final int activity_error = 2131492895;
        public static final int activity_error_detail = 2131492896;
        public static final int activity_event_selector = 2131492897;
        public static final int activity_login_screen = 2131492898;
        public static final int activity_main = 2131492899;
        public static final int activity_menu = 2131492900;
        public static final int activity_photo = 2131492901;
        public static final int activity_pin_login_screen = 2131492902;
        public static final int activity_reason_selector = 2131492903;
        public static final int activity_signature = 2131492904;
        public static final int activity_track_parcel_screen = 2131492905;
        public static final int alert_dialog_track = 2131492906;
        public static final int confirm_scan_item = 2131492907;
        public static final int gridview_scanparcel = 2131492924;
        public static final int list_item_track_parcel = 2131492925;
        public static final int loading_dialog = 2131492926;
        public static final int lst_error_detail_item = 2131492927;
        public static final int lst_item_error = 2131492928;
        public static final int photo_lst_item = 2131492983;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_hub_icon = 2131623936;
        public static final int ic_hub_icon_foreground = 2131623937;
        public static final int ic_hub_icon_round = 2131623938;
        public static final int ic_launcher = 2131623939;
        public static final int ic_launcher_round = 2131623940;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int NotComplyBusinessRules = 2131820544;
        public static final int Photo4Up = 2131820545;
        public static final int addressTittle = 2131820573;
        public static final int app_name = 2131820575;
        public static final int barcode = 2131820577;
        public static final int barcodeTitle = 2131820578;
        public static final int cancel = 2131820585;
        public static final int cannot14digits = 2131820586;
        public static final int cargoIdTitle = 2131820587;
        public static final int cargoIdX = 2131820588;
        public static final int center = 2131820589;
        public static final int clickUsernamePassword = 2131820594;
        public static final int com_google_firebase_crashlytics_mapping_file_id = 2131820595;
        public static final int confirm = 2131820614;
        public static final int confirmScreenAlertDialog = 2131820615;
        public static final int countinueScanning = 2131820616;
        public static final int date = 2131820617;
        public static final int default_web_client_id = 2131820618;
        public static final int deliverParcel = 2131820619;
        public static final int delyAndRefu = 2131820620;
        public static final int delyPackageDelivery = 2131820621;
        public static final int descriptionTitle = 2131820622;
        public static final int downloading = 2131820623;
        public static final int enterPassword = 2131820624;
        public static final int enterPinCode = 2131820625;
        public static final int enterUsername = 2131820626;
        public static final int error = 2131820627;
        public static final int errorsTitle = 2131820630;
        public static final int event = 2131820631;
        public static final int eventAssigmentDone = 2131820632;
        public static final int eventTitle = 2131820633;
        public static final int finishScaning = 2131820637;
        public static final int gcm_defaultSenderId = 2131820638;
        public static final int google_api_key = 2131820639;
        public static final int google_app_id = 2131820640;
        public static final int google_crash_reporting_api_key = 2131820641;
        public static final int google_storage_bucket = 2131820642;
        public static final int id = 2131820645;
        public static final int idCopy = 2131820646;
        public static final int lastEvent = 2131820648;
        public static final int loading = 2131820649;
        public static final int login = 2131820650;
        public static final int loginFailed = 2131820651;
        public static final int loginTitlePin = 2131820652;
        public static final int loginTitleUsername = 2131820653;
        public static final int loginWithMail = 2131820654;
        public static final int loginWithPinCode = 2131820655;
        public static final int logout = 2131820656;
        public static final int logs = 2131820657;
        public static final int no = 2131820745;
        public static final int ok = 2131820746;
        public static final int packageNotSystem = 2131820747;
        public static final int pending = 2131820753;
        public static final int permissionsNotGranted = 2131820754;
        public static final int pleaseEnterConsigneeNameAndSurname = 2131820755;
        public static final int pleaseEnterTheBarcodeNumber = 2131820756;
        public static final int pleaseEnterYourPinCodeToLogin = 2131820757;
        public static final int project_id = 2131820758;
        public static final int readThisQrCode = 2131820759;
        public static final int receiverInfo = 2131820760;
        public static final int receiverInfoX = 2131820761;
        public static final int refuConfirm = 2131820762;
        public static final int refuPackageRefused = 2131820763;
        public static final int remove = 2131820764;
        public static final int removeAlertDialog = 2131820765;
        public static final int removeAll = 2131820766;
        public static final int result = 2131820767;
        public static final int retryEventAssigment = 2131820768;
        public static final int scan = 2131820769;
        public static final int scanParcel = 2131820770;
        public static final int senderInfo = 2131820772;
        public static final int senderInfoX = 2131820773;
        public static final int status = 2131820774;
        public static final int success = 2131820776;
        public static final int successfulTittle = 2131820777;
        public static final int takePhoto = 2131820778;
        public static final int time = 2131820779;
        public static final int timeTitle = 2131820780;
        public static final int title_file_download = 2131820781;
        public static final int totalEntriesTitle = 2131820782;
        public static final int totalNumberOfErrors = 2131820783;
        public static final int totalNumberOfPending = 2131820784;
        public static final int totalNumberOfSuccessful = 2131820785;
        public static final int trackParcel = 2131820786;
        public static final int validBarcode = 2131820787;
        public static final int waitWhileLoading = 2131820788;
        public static final int warning = 2131820789;
        public static final int wrongBarcode = 2131820790;
        public static final int yes = 2131820791;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_HubCompanion = 2131886595;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2132017152;
        public static final int data_extraction_rules = 2132017153;
        public static final int file_provider_paths = 2132017154;

        private xml() {
        }
    }
}
