/*
 * Holds small top-level helpers that Java callers see as static methods of MiscHelpers. Most of
 * them build text with StringBuilder or string concatenation; some append to a builder passed in
 * and then return its whole content. Others log through Android Log and other logging classes,
 * fill collections and maps, or do small integer and float arithmetic. A few run a check or a log
 * call first and then return a new exception, reference holder or Intent.
 */
@file:JvmName("MiscHelpers")

package app.util.helpers

import android.content.Intent
import android.os.Parcel
import android.os.RemoteException
import android.util.Log
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.internal.ads.zzcgt
import com.google.android.gms.internal.measurement.zzbl
import com.google.android.gms.internal.measurement.zzh
import com.google.android.gms.measurement.internal.zzfv
import com.huawei.hms.support.log.HMSLog
import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity
import com.elvalio.itelmobiledialer.protocol.builder.PacketBuilderUtil
import com.elvalio.itelmobiledialer.protocol.dns.DnsUtil
import com.elvalio.itelmobiledialer.signalling.SIPProvider
import com.elvalio.itelmobiledialer.signalling.StunInfo
import com.elvalio.itelmobiledialer.util.ByteArray
import com.elvalio.itelmobiledialer.util.ByteUtils
import com.vungle.warren.VungleLogger
import com.vungle.warren.error.VungleException
import java.net.InetSocketAddress
import java.net.Socket
import kotlin.jvm.internal.Ref
import org.xmlpull.v1.XmlPullParser

@Suppress("unused")

fun appendAddress(a: InetSocketAddress, sb: StringBuilder): String {
    // The builder keeps the appended text, and the return value is its entire content, not just
    // the address.
    sb.append(a.toString())
    return sb.toString()
}

/**
 * Appends the parser's description of where it is, followed by suffix, and returns everything in
 * the builder.
 */
fun appendParserPosition(p: XmlPullParser, sb: StringBuilder, suffix: String): String {
    sb.append(p.positionDescription).append(suffix)
    return sb.toString()
}

/**
 * The capacity only sizes the buffer, so a negative value throws NegativeArraySizeException.
 */
fun builderWithCapacity(capacity: Int, content: String): StringBuilder =
    StringBuilder(capacity).append(content)

fun builderWithCapacityParts(
    capacity: Int, p1: String, v1: Int, p2: String, v2: Int
): StringBuilder = StringBuilder(capacity).append(p1).append(v1).append(p2).append(v2)

fun buildWithCapacityParts(
    capacity: Int, p1: String, v1: Int, p2: String, v2: Int
): String = StringBuilder(capacity).append(p1).append(v1).append(p2).append(v2).toString()

fun newBuilderFrom(seed: String): StringBuilder =
    StringBuilder().append(seed)

fun newBuilderWithParts(p1: String, value: Int, p2: String): StringBuilder =
    StringBuilder().append(p1).append(value).append(p2)

fun newBuilderWithFiveParts(
    p1: String, v1: Int, p2: String, v2: Int, p3: String
): StringBuilder = StringBuilder().append(p1).append(v1).append(p2).append(v2).append(p3)

/**
 * These return the builder and not a String, so callers can keep appending to it.
 */
fun concatTwo(a: String, b: String): StringBuilder =
    StringBuilder().append(a).append(b)

fun concatThree(a: String, b: String, c: String): StringBuilder =
    StringBuilder().append(a).append(b).append(c)

fun concatFive(a: String, b: String, c: String, d: String, e: String): StringBuilder =
    StringBuilder().append(a).append(b).append(c).append(d).append(e)

fun putAndCreateList(
    key: Int,
    map: HashMap<Int, ArrayList<String>>,
    prev: ArrayList<String>,
    newCapacity: Int,
    firstEntry: String
): ArrayList<String> {
    // Replaces any list already stored under key. The map keeps prev, while the returned list,
    // holding only firstEntry, is not stored anywhere.
    map[key] = prev
    val next = ArrayList<String>(newCapacity)
    next.add(firstEntry)
    return next
}

fun addPutAndCreateList(
    list: ArrayList<String>,
    entry: String,
    key: Int,
    map: HashMap<Int, ArrayList<String>>,
    prev: ArrayList<String>,
    newCapacity: Int
): ArrayList<String> {
    // entry goes into list, not prev, and the returned list is new and empty.
    list.add(entry)
    map[key] = prev
    return ArrayList(newCapacity)
}

fun addFourToSet(
    set: HashSet<String>,
    a: String, b: String, c: String, d: String
) {
    // HashSet drops duplicates, so the set grows by between zero and four entries.
    set.add(a); set.add(b); set.add(c); set.add(d)
}

fun addPairs(
    list: ArrayList<String>,
    a: String,
    otherList: ArrayList<String>,
    b: String, c: String
) {
    // list gets a and then c, while otherList gets only b.
    list.add(a); otherList.add(b); list.add(c)
}

/**
 * For an anonymous class simpleName is empty, so only suffix is added.
 */
fun appendSimpleName(cls: Class<*>, sb: StringBuilder, suffix: String): String {
    sb.append(cls.simpleName).append(suffix)
    return sb.toString()
}

fun appendIntAndToString(sb: StringBuilder, v: Int, suffix: String): String {
    sb.append(v).append(suffix)
    return sb.toString()
}

fun appendTwoToString(sb: StringBuilder, a: String, b: String): String {
    sb.append(a).append(b)
    return sb.toString()
}

fun appendThreeToString(sb: StringBuilder, a: String, b: String, c: String): String {
    sb.append(a).append(b).append(c)
    return sb.toString()
}

fun appendFourToString(
    sb: StringBuilder, a: String, b: String, c: String, d: String
): String {
    sb.append(a).append(b).append(c).append(d)
    return sb.toString()
}

fun copyBytesOffset(offset: Int, i: Int, dest: kotlin.ByteArray, value: Int, index: Int, bytesToRead: Int): Int {
    // value is written at offset + i. The result depends only on index and bytesToRead,
    // e.g. index 4 and bytesToRead 2 give 6.
    PacketBuilderUtil.writeValue(dest, offset + i, value)
    return index + bytesToRead
}

fun logWarningWithParts(capacity: Int, prefix: String, code: Int, tag: String) {
    // StringBuilder(capacity) uses it as the initial capacity and not as text,
    // so the logged text is prefix then code.
    Log.w(tag, StringBuilder(capacity).append(prefix).append(code).toString())
}

fun logInfoWithIndex(message: String, index: Int, tag: String) {
    // index is appended straight after message with no separator.
    HMSLog.i(tag, message + index)
}

fun logDebugMessage(analytics: zzfv, message: String) {
    analytics.zzay().zzd().zza(message)
}

fun logInfoMessage(analytics: zzfv, message: String) {
    analytics.zzay().zzj().zza(message)
}

fun logErrorMessage(analytics: zzfv, message: String) {
    analytics.zzay().zzk().zza(message)
}

fun appendAndLogDebug(sb: StringBuilder, content: String, tag: String) {
    sb.append(content)
    Log.d(tag, sb.toString())
}

fun appendAndLogWarning(
    sb: StringBuilder, c1: String, c2: String, c3: String, tag: String
) {
    sb.append(c1).append(c2).append(c3)
    Log.w(tag, sb.toString())
}

/**
 * The bytes sent are extra; buffer only has payload and terminator appended to it.
 */
fun appendArrayAndSend(
    buffer: ByteArray, payload: ByteArray, terminator: Char, provider: SIPProvider, extra: ByteArray
) {
    buffer.append(payload)
    buffer.append(terminator)
    provider.send(extra)
}

fun appendWithLong(sb: StringBuilder, a: String, v: Long, b: String) {
    sb.append(a).append(v).append(b)
}

fun appendThreeWithChar(sb: StringBuilder, a: String, ch: Char, b: String) {
    sb.append(a).append(ch).append(b)
}

fun appendFour(sb: StringBuilder, a: String, b: String, c: String, d: String) {
    sb.append(a).append(b).append(c).append(d)
}

fun appendSocketAddress(socket: Socket, sb: StringBuilder, suffix: String) {
    // remoteSocketAddress is null for an unconnected socket, and then the text null is appended.
    sb.append(socket.remoteSocketAddress).append(suffix)
}

fun setTextColorFromResource(activity: IMSFragmentActivity, resource: Int, textView: TextView) {
    // Throws Resources.NotFoundException when resource is not a color id.
    textView.setTextColor(activity.resources.getColor(resource))
}

fun buildPair(capacity: Int, key: String, value: Int): String =
    StringBuilder(capacity).append(key).append(value).toString()

/**
 * The returned exception carries neither message nor e; both go only to the log call.
 */
fun remoteExceptionWithLog(message: String, e: Throwable): RemoteException {
    zzcgt.zzg(message, e)
    return RemoteException()
}

fun concatStringInt(key: String, value: Int): String = key + value

fun concatWithInt(prefix: String, value: Int, suffix: String): String =
    prefix + value + suffix

fun concatMixed(base: String, code: Int, desc: String, error: Int): String =
    base + code + desc + error

fun concatFiveMixed(n: String, start: Int, from: String, end: Int, to: String): String =
    n + start + from + end + to

fun concatLong(base: String, value: Long): String = base + value

fun concatLongWith(base: String, value: Long, suffix: String): String =
    base + value + suffix

/**
 * A null value is written as the text null.
 */
fun concatObject(prefix: String, value: Any?): String = prefix + value

fun concatFragment(prefix: String, fragment: Fragment, suffix: String): String =
    prefix + fragment + suffix

/**
 * Null parts become the text null, so two nulls give "nullnull".
 */
fun concatStrings(a: String?, b: String?): String = a + b

fun concatThreeToString(a: String, b: String, c: String): String = a + b + c

/**
 * Adds the length of str1 to the two numbers, e.g. "abc", 2, 4 gives 9.
 */
fun lengthSum(str1: String, offset: Int, len1: Int): Int = str1.length + offset + len1
/**
 * The multiply runs before the integer divide, so truncation happens once, e.g. value 5,
 * multiplier 3, divisor 2, offset 1 gives 15 / 2 + 1 = 8. divisor of 0 throws
 * ArithmeticException, and a large product wraps.
 */
fun scaleAndOffset(value: Int, multiplier: Int, divisor: Int, offset: Int): Int =
    value * multiplier / divisor + offset
/**
 * e.g. value 10, start 4, multiplier 3, divisor 4 gives 18 / 4 = 4; the fraction is dropped.
 */
fun scaleDifference(value: Int, start: Int, multiplier: Int, divisor: Int): Int =
    (value - start) * multiplier / divisor

/**
 * Float math does not truncate, e.g. value 5, start 2, factor 1.5, offset 1 gives 5.5.
 */
fun scaleDeltaAndOffset(value: Float, start: Float, factor: Float, offset: Float): Float =
    (value - start) * factor + offset

fun putCharacter(value: Char, map: HashMap<Char?, Char>, key: Char?, result: Char): Char? {
    // key may be null. The value returned is result, not the mapping that was replaced.
    map.put(key, value)
    return result
}

/**
 * Kotlin % keeps the sign of the left side, so a negative random value gives a negative remainder,
 * e.g. -7 % 5 + 0 = -2. A range of 0 throws ArithmeticException.
 */
fun randomModulo(range: Int, offset: Int): Int = ByteUtils.randomInt() % range + offset

/**
 * The sum and the product wrap on overflow instead of failing.
 */
fun hashTimes(text: String, addend: Int, multiplier: Int): Int =
    (text.hashCode() + addend) * multiplier

fun getListItem(s: zzbl, errorCode: Int, list: List<Any?>, index: Int): Any? {
    zzh.zzh(s.name, errorCode, list)
    // Runs after the call with s.name, so an index outside the list throws
    // IndexOutOfBoundsException only then.
    return list.get(index)
}

fun getSignalingAddress(info: StunInfo, index: Int): Any? {
    // Throws IndexOutOfBoundsException when index is outside the address list.
    return info.currentSignalingProtocol.getAddressList().get(index)
}

/**
 * Wraps on overflow, e.g. four times Int.MAX_VALUE gives -4.
 */
fun sumFour(a: Int, b: Int, c: Int, d: Int): Int = a + b + c + d

fun readBinderWrapper(parcel: Parcel): IObjectWrapper? {
    val wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder())
    // The parcel is recycled once the binder is read, so callers must not use it afterwards. As
    // with AIDL stubs, a null binder gives a null result.
    parcel.recycle()
    return wrapper
}

fun createExtraIntent(action: String, key: String, value: String): Intent {
    val intent = Intent(action)
    // The extra is stored as a String under key, so receivers read it with getStringExtra.
    intent.putExtra(key, value)
    return intent
}

fun checkedIntRef(value: Any?): Ref.IntRef {
    // The check runs first. The returned holder has nothing to do with value: it starts with
    // element 0 here and element null below.
    DnsUtil.checkValue(value)
    return Ref.IntRef()
}

fun checkedObjectRef(value: Any?): Ref.ObjectRef<Any?> {
    DnsUtil.checkValue(value)
    return Ref.ObjectRef()
}

fun newVungleException(tag: String, format: Array<Any?>, message: String, code: Int): VungleException {
    // tag is used as the format string for the array, so a pattern that doesn't match the
    // arguments throws. message is passed as the first argument to error.
    VungleLogger.error(message, String.format(tag, *format))
    return VungleException(code)
}
