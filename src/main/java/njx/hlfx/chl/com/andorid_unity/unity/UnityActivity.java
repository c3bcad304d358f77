/*
 * Hosts the Unity player and bridges it to the JqGame SDK. Each lifecycle callback calls its super
 * method and then forwards the same event to JqGame, and onCreate also starts SDK initialization.
 * Public sdk_* methods drive login, payment, role reporting, logout and exit, and their results go
 * back to Unity through UnitySendMessage, mostly to methods on the "MyGirlMain" object. The static
 * sUid links them: a successful login stores it, and sdk_pay and sdk_commit send it, so they
 * depend on a prior login or else pass null.
 */
package njx.hlfx.chl.com.andorid_unity.unity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.belvenor.jqgamesdk.bean.cp.LoginInfo;
import com.belvenor.jqgamesdk.bean.cp.PaymentInfo;
import com.belvenor.jqgamesdk.bean.cp.RoleInfo;
import com.belvenor.jqgamesdk.common.JqGame;
import com.belvenor.jqgamesdk.result.IResult;
import com.belvenor.jqgamesdk.result.OnExitListener;
import com.unity3d.player.UnityPlayer;

/**
 * Each lifecycle override calls the UnityPlayerActivity method first and the JqGame method second.
 */
public class UnityActivity extends UnityPlayerActivity{
    //每个用户登录成功后的UID
    private static String sUid = null;

    /**
     * JqGame.onCreate runs after super.onCreate and before init, so the SDK has the activity
     * before initialization starts; init gets null for its view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JqGame.onCreate(this);
        init(null);
    }

    /**
     * Sends str to method FromAndroid of the Unity object "Main Camera"; no Android toast is
     * shown.
     */
    public void showToast(String str) {
        UnityPlayer.UnitySendMessage("Main Camera", "FromAndroid", str);
    }

    //===========安卓调用方法===========

        //=================用户登录方法=================
        public void sdk_login(){
            // On success stores the UID for later pay and role calls and sends "uid,token" to
            // LoginCallBack, e.g. UID 1001 with token abc gives "1001,abc"; a failure sends
            // nothing to Unity.
            JqGame.login(this, new IResult<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo data) {
                    sUid = data.getUid();
                    UnityPlayer.UnitySendMessage("MyGirlMain", "LoginCallBack", sUid + "," + data.getToken()); //登录成功UID的回调
                    System.out.print(sUid);
                }

                @Override
                public void onFail(String error) {
                    //登录失败的回调
                }
            });
        }
        /**
         * The overrides from here through onNewIntent call super first, then pass the activity and
         * any arguments to JqGame unchanged.
         */
        @Override
        protected void onRestart() {
            super.onRestart();
            JqGame.onRestart(this);
        }

        @Override
        protected void onStart() {
            super.onStart();
            JqGame.onStart(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            JqGame.onResume(this);
        }

        @Override
        protected void onPause() {
            super.onPause();
            JqGame.onPause(this);
        }

        @Override
        protected void onStop() {
            super.onStop();
            JqGame.onStop(this);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            JqGame.onDestroy(this);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            JqGame.onActivityResult(this, requestCode, resultCode, data);
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            JqGame.onNewIntent(this, intent);
        }

        //=================SDK的初始化方法=================
        public void init(View view) {
            // Only success reaches Unity, as an empty message to SDKInitCallBack; a failure is
            // silent.
            JqGame.init(this, new IResult<String>() {
                @Override
                public void onSuccess(String data) {
                    UnityPlayer.UnitySendMessage("MyGirlMain", "SDKInitCallBack", "");

                }

                @Override
                public void onFail(String error) {

                }
            });
        }

        /**
         * productID becomes the CP bill number through string concatenation, so null turns into
         * the text "null", and sUid comes from the last login. Remark, role level, role id, party
         * name and server name are fixed values whatever the arguments. Success and failure each
         * send an empty message, to PayCallBack or PayFailCallBack.
         */
        public void sdk_pay(String productID,String productCode, String subject, String price, String roleName, String serverID, String extraInfo) {
            //=================支付方法-价格档=================

            PaymentInfo paymentInfo = new PaymentInfo();
            paymentInfo.setOrderAmount(price); //金额，商品对应的价格
            paymentInfo.setSubject(subject);//商品名称，商品对应的名称
            paymentInfo.setRoleName(roleName);//角色名称
            paymentInfo.setCpBillNo(productID+"");//商城订单号
            paymentInfo.setUid(sUid);//登录成功时生成的UID，要传过来
            paymentInfo.setServerId(serverID);//服务器ID,自定义的，要传过来
            paymentInfo.setExtraInfo(extraInfo);//游戏透传参数，要传过来
            paymentInfo.setProductCode(productCode);//价格档
            paymentInfo.setRemark("remark");
            paymentInfo.setRoleLevel("5");
            paymentInfo.setRoleId("Role_001");
            paymentInfo.setPartyName("帮派");
            paymentInfo.setServerName("区服名");
            JqGame.pay(this, paymentInfo, new IResult<String>() {
                @Override
                public void onSuccess(String data) {
                    UnityPlayer.UnitySendMessage("MyGirlMain", "PayCallBack", "");

                }

                @Override
                public void onFail(String error) {
                    UnityPlayer.UnitySendMessage("MyGirlMain", "PayFailCallBack", "");
                }
            });
        }

        /**
         * Does not call super, so Back never closes the activity directly; the press goes to
         * JqGame.exit, and its onExit only notifies ExitOutCallBack without finishing, unlike
         * sdk_exit.
         */
        @Override
        public void onBackPressed() {
            //=================退出游戏=================
            JqGame.exit(this, new OnExitListener() {
                @Override
                public void onExit() {
                    UnityPlayer.UnitySendMessage("MyGirlMain", "ExitOutCallBack", "");
                }
            });
        }

        /**
         * Reports the logged-in sUid, the given server id and role name, with role level always
         * "1"; nothing is sent back to Unity.
         */
        public void sdk_commit(String roleName, String serverId){
            //=================上报角色信息=================

            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setUid(sUid);//用户UID，用户登录成功后返回的UID，要传过来
            roleInfo.setGameServerId(serverId);//服务器ID,自定义的，要传过来
            roleInfo.setRoleLev("1");//游戏角色等级
            roleInfo.setRoleName(roleName);//游戏角色，在游戏内具体的角色名称, 要传过来
            JqGame.commitRoleInfo(roleInfo);

        }

        /**
         * Logout and its LogoutCallBack run through runOnUiThread, which posts the work when
         * called from another thread and runs it at once on the UI thread.
         */
        public void sdk_logout(){
            //=================账号注销方法=================

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JqGame.logout();
                    UnityPlayer.UnitySendMessage("MyGirlMain", "LogoutCallBack", "");
                }
            });

        }

        /**
         * Unlike Back, this exit path finishes the activity through Finish once JqGame reports the
         * exit; Unity gets no callback.
         */
        public void sdk_exit(){
            JqGame.exit(UnityActivity.this, new OnExitListener() {
                @Override
                public void onExit() {
                    Finish();
                }
        });
    }

    /**
     * Shows msg as a long Android toast.
     */
    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Posts finish to a Handler on the calling thread's Looper, so the activity closes after the
     * current callback returns rather than inside it; new Handler() needs that thread to have a
     * Looper.
     */
    public void Finish() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
