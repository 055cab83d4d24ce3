package oracle.jakarta.jms.plsql;

import java.io.IOException;

/** Store the opaque objects in an array.
 */
class MsgStore {

  /**
   * The total entities. If the number of array is out of
   * boundary, MsgStoreOverflowException will be thrown.
   */
  static int defaultSize = Constants.DEFAULT_MSG_STORE_SIZE;

  /**
   * Fixed at construction; every entity created in this store uses this type.
   */
  private int msgType;

  /** The total size. */
  private int storeSize;

  /**
   * The message Array. The message entity indicates the each message body.
   */
  private MsgEntity[] msgArray;

  MsgStore(final int msgType) {
    this.msgType = msgType;
    // The size is read once here, so later calls to setDefaultSize only affect stores built
    // afterwards.
    storeSize = defaultSize;
    msgArray = new MsgEntity[storeSize];
    for (int i = 0; i < storeSize; i++)
      msgArray[i] = null;
  }

  /** Return the MsgEntity object given the ID. */
  MsgEntity getMsgEntity(final int id) throws InvalidIdException {
    if (id < 0 || id >= storeSize || msgArray[id] == null) {
      throw new InvalidIdException();
    }
    return msgArray[id];
  }

  /** Create a MsgEntity. */
  int createMsgEntity()
      throws MsgStoreOverflowException, IOException, ClassNotFoundException {
    return createMsgEntity(null);
  }

  /** Create a MsgEntity. */
  int createMsgEntity(byte[] data)
      throws MsgStoreOverflowException, IOException, ClassNotFoundException {
    // First-fit scan: the lowest free id is returned, and the store overflows only when every slot
    // is occupied.
    for (int i = 0; i < storeSize; i++)
      if (msgArray[i] == null) {
        msgArray[i] = MsgEntity.createMsgEntity(msgType, data);
        return i;
      }

    throw new MsgStoreOverflowException();
  }

  /** Create an empty MsgEntity at the given ID, replacing any occupying one.
   */
  int createMsgEntity(final int id)
      throws InvalidIdException, MsgStoreOverflowException, IOException,
              ClassNotFoundException {
    return createMsgEntity(id, null);
  }

  /** Create a MsgEntity. Always create a new one even the ID has
   * occupied.
   */
  int createMsgEntity(final int id, byte[] data)
      throws InvalidIdException, MsgStoreOverflowException, IOException,
              ClassNotFoundException {
    if (id < 0 || id >= storeSize)
      throw new InvalidIdException();

    // The old occupant is cleaned before it is replaced so its streams are closed.
    if (msgArray[id] != null) {
      msgArray[id].clean();
    }
    msgArray[id] = MsgEntity.createMsgEntity(msgType, data);
    return id;
  }

  /** Clean a MsgEntity config. */
  void cleanMsgEntity(final int id) throws InvalidIdException, IOException {
    if (id < 0 || id >= storeSize || msgArray[id] == null) {
      throw new InvalidIdException();
    }

    // clean runs before the slot is freed. If clean throws, the slot stays occupied.
    msgArray[id].clean();
    msgArray[id] = null;
    return;
  }

  /** Clean all MsgEntity config. */
  void cleanAllMsgEntity() throws IOException {
    // If one clean throws, the loop stops and later slots keep their entities.
    for (int i = 0; i < storeSize; i++)
      if (msgArray[i] != null) {
        msgArray[i].clean();
        msgArray[i] = null;
      }
  }

  /** Set the max size of configuration array. */
  static void setDefaultSize(final int size) {
    defaultSize = size;
  }
}
