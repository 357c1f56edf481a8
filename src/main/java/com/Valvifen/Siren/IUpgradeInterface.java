package com.Valvifen.Siren;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUpgradeInterface extends IInterface {
  boolean getUpgradeState() throws RemoteException;

  public abstract class Stub extends Binder implements IUpgradeInterface {
    private static final String DESCRIPTOR = "com.Valvifen.Siren.IUpgradeInterface";
    static final int TRANSACTION_getUpgradeState = 1;

    public Stub() {
      attachInterface(this, "com.Valvifen.Siren.IUpgradeInterface");
    }

    public static IUpgradeInterface asInterface(IBinder binder) {
      IUpgradeInterface result;
      if (binder == null) {
        result = null;
      } else {
        IInterface localInterface = binder.queryLocalInterface("com.Valvifen.Siren.IUpgradeInterface");
        if ((localInterface != null) && ((localInterface instanceof IUpgradeInterface))) {
          result = (IUpgradeInterface) localInterface;
        } else {
          result = new Proxy(binder);
        }
      }
      return result;
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      boolean bool = true;
      switch (code) {
        case 1:
          data.enforceInterface("com.Valvifen.Siren.IUpgradeInterface");
          boolean upgradeState = getUpgradeState();
          reply.writeNoException();
          reply.writeInt(upgradeState ? 1 : 0);
          break;
        // Binder's interface descriptor query
        case 1598968902:
          reply.writeString("com.Valvifen.Siren.IUpgradeInterface");
          break;
        default:
          bool = super.onTransact(code, data, reply, flags);
          break;
      }
      return bool;
    }

    private static class Proxy implements IUpgradeInterface {
      private IBinder mRemote;

      Proxy(IBinder remote) {
        this.mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        return this.mRemote;
      }

      public String getInterfaceDescriptor() {
        return "com.Valvifen.Siren.IUpgradeInterface";
      }

      @Override
      public boolean getUpgradeState() throws RemoteException {
        boolean bool = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.Valvifen.Siren.IUpgradeInterface");
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value == 0) {
            bool = false;
          }
          return bool;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
