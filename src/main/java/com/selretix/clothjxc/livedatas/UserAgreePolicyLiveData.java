/*
 * A single shared LiveData that publishes itself whenever the policy-agreement flag or the
 * permission flag is set. Before each notification it records in change_type which flag changed,
 * so one observer can tell the two updates apart. Both setters call setValue, so they must run on
 * the main thread.
 */
package com.selretix.clothjxc.livedatas;

import androidx.lifecycle.LiveData;

public class UserAgreePolicyLiveData extends LiveData<UserAgreePolicyLiveData> {
   public static UserAgreePolicyLiveData userAgreePolicyLiveData=null;
   private boolean is_user_agree_policy=false;
   private boolean is_permission_granted;
   //is_user_agree_policy为1，is_permission_granted为2
   int change_type;
   public static UserAgreePolicyLiveData getInstance(){
      if(userAgreePolicyLiveData==null){
         userAgreePolicyLiveData=new UserAgreePolicyLiveData();
      }
      return userAgreePolicyLiveData;
   }

   public boolean isIs_user_agree_policy() {
      return is_user_agree_policy;
   }

   public void setIs_user_agree_policy(boolean is_user_agree_policy) {
      this.is_user_agree_policy = is_user_agree_policy;
      // This is set before setValue, so observers see 1 for a policy change. An observer delivered
      // the value later sees only the latest change_type, because the value is always this same
      // object.
      change_type=1;
      setValue(this);

   }

   public boolean isIs_permission_granted() {
      return is_permission_granted;
   }

   public void setIs_permission_granted(boolean is_permission_granted) {
      this.is_permission_granted = is_permission_granted;
      change_type=2;
      setValue(this);
   }

   public int getChange_type() {
      return change_type;
   }

   public void setChange_type(int change_type) {
      // This changes the tag without notifying observers.
      this.change_type = change_type;
   }
}
