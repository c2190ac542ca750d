/*
 * Turns a DASH MPD manifest into a minimal manifest that keeps one chosen video Representation
 * and, optionally, one audio Representation. The segment paths in that manifest point at files
 * under a relative part folder. createMpd parses the source with DOM and finds the tracks by
 * Representation id. It copies the attributes of MPD, Period, AdaptationSet, SegmentTemplate and
 * Representation into a fresh document, rewrites the template paths and writes the result out;
 * getExts, copyAttr and representationMimeType serve that pass. Two suspend routines download a
 * sample manifest into DownloadEngine.cacheDelOnStart, and one of them parses it with Media3 and
 * logs track details.
 */
package com.torrovia.videolib.core.mpd

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.dash.manifest.DashManifestParser
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.ext.toVideoDurationStr
import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.kit.FileKit
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerConfigurationException
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.xml.sax.InputSource

/**
 * Holds no state of its own; every member works only on its arguments, locals and the cache folder
 * from DownloadEngine.
 */
object MpdXmlKit {

    /**
     * Downloads the sample manifest to test.mpd, parses it with DashManifestParser and logs the
     * duration and format fields of one Representation. Any exception is caught and printed, so
     * the caller never sees a failure.
     */
    suspend fun test() {
        try {
            val cacheFile = DownloadEngine.cacheDelOnStart.resolve("test.mpd")
            val cacheFilePath = cacheFile.absolutePath

            val url = "https://storage.googleapis.com/shaka-demo-assets/angel-one/dash.mpd"

            val okUrlInfo = OkUrl(url = url)
            // On a false result the method logs and returns before any parsing.
            val success = HttpGetSuspend.downloadAllUseTmp(okUrlInfo, cacheFilePath)
            if (!success) {
                RR.e("获取出我")
                return
            }
            // 解析 MPD 清单
            val uri = Uri.parse(url)
            val fileInputStream = FileInputStream(cacheFile)

            val parser = DashManifestParser()
            // The Uri is the base that relative URLs inside the manifest resolve against, while
            // the stream supplies the bytes already saved on disk.
            val manifest: DashManifest = parser.parse(uri, fileInputStream)

            // durationMs / 1000 truncates to whole seconds before formatting, e.g. 5999 ms gives
            // 5.
            RR.i("媒体长度: ${manifest.durationMs} ms，${(manifest.durationMs / 1000).toVideoDurationStr()}")
            manifest.getPeriodDurationUs(0)
            // 默认取第一个 AdaptationSet 的第一个 Representation
            val firstAdaptationSet = manifest.getPeriod(0).adaptationSets[0]
            // This is only a default pick. The loop replaces it with the first Representation of
            // each text AdaptationSet it meets, so the last text set across all periods wins, and
            // the default survives only when there is none.
            var it = firstAdaptationSet.representations[0]
            for (i in 0 until manifest.periodCount) {
                val period = manifest.getPeriod(i)
                for (adaptationSet in period.adaptationSets) {
                    if (adaptationSet.type == C.TRACK_TYPE_TEXT) {
                        it = adaptationSet.representations[0]
                        RR.i("it.format.language:${it.format.language}")
                    }
                }
            }

            RR.i("it.format.sampleRate.toString():${it.format.sampleRate}")
            RR.i("it.format.bitrate:${it.format.bitrate}")
            val codes = it.format.codecs
            val containerMimeType = it.format.containerMimeType
            val sampleMimeType = it.format.sampleMimeType
            val pixelWidthHeightRatio = it.format.pixelWidthHeightRatio
            val width = it.format.width
            val height = it.format.height
            val frameRate = it.format.frameRate
            val id = it.format.id
            RR.i("codes:$codes|$containerMimeType|$sampleMimeType|$pixelWidthHeightRatio")

            // getSegmentUrl gives a RangedUri, and resolveUriString joins it with the manifest
            // URL. When index is null the safe calls print null instead of throwing.
            RR.i("地址:${it.index?.getSegmentUrl(0)?.resolveUriString(url)}|${it.index}|${it.index?.getSegmentUrl(1)}")
            fileInputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Performs the same download as test without parsing, and only logs whether it succeeded.
     */
    suspend fun test2() {
        val cacheFile = DownloadEngine.cacheDelOnStart.resolve("test.mpd")
        val cacheFilePath = cacheFile.absolutePath

        val url = "https://storage.googleapis.com/shaka-demo-assets/angel-one/dash.mpd"

        val okUrlInfo = OkUrl(url = url)
        val success = HttpGetSuspend.downloadAllUseTmp(okUrlInfo, cacheFilePath)
        if (!success) {
            RR.e("获取出我")

        } else {
            RR.i("获取成功")
        }

    }


    /**
     * videoId is compared with the Representation id attribute, and the same type is used for the
     * audio track. createMpd overwrites videoExt and videoInitExt with the extensions it wrote
     * into the rewritten templates.
     */
    data class MpdVideoInfo(val videoId: String, var videoExt: String, var videoInitExt: String)

    /**
     * Only attributes are copied from the source, so child elements such as SegmentTimeline or
     * ContentProtection are dropped. If the video track or its AdaptationSet-level SegmentTemplate
     * is not found, the method returns without writing outMpdFile. Parse and transform errors
     * propagate to the caller.
     */
    @Throws(FileNotFoundException::class, TransformerConfigurationException::class)
    fun createMpd(
        oriMpdFile: File,
        outMpdFile: File,
        videoInfo: MpdVideoInfo,
        audioInfo: MpdVideoInfo?
    ) {
        val documentBuilderFactory = DocumentBuilderFactory.newInstance()
        val documentBuilder = documentBuilderFactory.newDocumentBuilder()
        // 不解析外部实体
        documentBuilder.setEntityResolver { _, _ -> InputSource(StringReader("")) }
        val doc = documentBuilder.parse(oriMpdFile)
        val mpdElement = doc.documentElement
        /**
         * periodElement ends up as the last Period child of the root, even when the chosen tracks
         * sit in an earlier Period.
         */
        var periodElement: Node? = null

        var videoAdaptationSet: Node? = null
        var videoRepresentation: Node? = null
        var videoSegmentTemplate: Node? = null

        var audioAdaptationSet: Node? = null
        var audioRepresentation: Node? = null
        var audioSegmentTemplate: Node? = null
        // 遍历子节点，确定选择的视频轨道
        for (i in 0 until mpdElement.childNodes.length) {
            val childNode = mpdElement.childNodes.item(i)
            if (childNode.nodeName == "Period") {
                periodElement = childNode
                for (j in 0 until childNode.childNodes.length) {
                    val adaptationSetNode = childNode.childNodes.item(j)
                    if (adaptationSetNode.nodeName == "AdaptationSet") {
                        // 检查 mimeType 属性，确定是否是视频
                        val mimeType = adaptationSetNode.attributes.getNamedItem("mimeType")?.nodeValue
                            ?: representationMimeType(adaptationSetNode)
                        // A set with no mimeType on itself or on any Representation yields an
                        // empty string, matches neither branch and is skipped.
                        if (mimeType.startsWith("video/")) {
                            // Keeps the last SegmentTemplate child of this set.
                            var segmentTemplate: Node? = null
                            // 遍历这个视频集的表示，根据 ID 确定用户选择的视频轨道
                            for (k in 0 until adaptationSetNode.childNodes.length) {
                                val representationNode = adaptationSetNode.childNodes.item(k)
                                if (representationNode.nodeName == "Representation") {
                                    val representationId =
                                        representationNode.attributes.getNamedItem("id").nodeValue
                                    // videoRepresentation outlives this set, so if several sets
                                    // hold the same id, the last match wins.
                                    if (representationId == videoInfo.videoId) {
                                        videoRepresentation = representationNode
                                    }
                                } else if (representationNode.nodeName == "SegmentTemplate") {
                                    segmentTemplate = representationNode
                                }
                            }
                            // videoRepresentation persists across sets, so this parent check binds
                            // the set and template only to the set that actually held the match.
                            // Later sets without a match leave them unchanged.
                            if (videoRepresentation?.parentNode == adaptationSetNode) {
                                videoAdaptationSet = adaptationSetNode
                                videoSegmentTemplate = segmentTemplate
                            }
                        } else if (mimeType.startsWith("audio/")) {
                            var segmentTemplate: Node? = null
                            // 遍历这个音频集的表示，根据 ID 确定用户选择的音频轨道
                            for (k in 0 until adaptationSetNode.childNodes.length) {
                                val representationNode = adaptationSetNode.childNodes.item(k)
                                if (representationNode.nodeName == "Representation") {
                                    val representationId =
                                        representationNode.attributes.getNamedItem("id").nodeValue
                                    // When audioInfo is null the comparison is against null, so no
                                    // Representation whose id has a value is matched.
                                    if (representationId == audioInfo?.videoId) {
                                        audioRepresentation = representationNode
                                    }
                                } else if (representationNode.nodeName == "SegmentTemplate") {
                                    segmentTemplate = representationNode
                                }
                            }
                            // This is the same parent check as for video; it keeps the audio set
                            // and template tied to the matched Representation.
                            if (audioRepresentation?.parentNode == adaptationSetNode) {
                                audioAdaptationSet = adaptationSetNode
                                audioSegmentTemplate = segmentTemplate
                            }
                        }
                    }
                }
            }
        }
        /**
         * A separate empty document receives the copies, so no node is moved out of the source
         * tree.
         */
        val tmpDocumentBuilderFactory = DocumentBuilderFactory.newInstance()
        val tmpDocumentBuilder = tmpDocumentBuilderFactory.newDocumentBuilder()
        val newDoc: Document = tmpDocumentBuilder.newDocument()


        /**
         * All four video pieces must exist, while audio stays optional and is added further down.
         */
        if (periodElement != null && videoAdaptationSet != null && videoRepresentation != null && videoSegmentTemplate != null) {
            val newMpdElement = newDoc.createElement("MPD")
            // The factory is left non-namespace-aware by default, so the root's xmlns declarations
            // are plain attributes and are copied along.
            copyAttr(mpdElement, newMpdElement)
            newDoc.appendChild(newMpdElement)

            // 添加 BaseURL 元素
            val baseUrlElement = newDoc.createElement("BaseURL")
            // The rewritten segment paths are relative, and BaseURL ./ resolves them against the
            // location of the written manifest. Any original BaseURL element is not carried over.
            baseUrlElement.textContent = "./"
            newMpdElement.appendChild(baseUrlElement)

            val newPeriodElement = newDoc.createElement("Period")
            copyAttr(periodElement, newPeriodElement)
            newMpdElement.appendChild(newPeriodElement)

            // 创建新的 AdaptationSet
            val newVideoAdaptationSetElement = newDoc.createElement("AdaptationSet")
            // 复制属性
            copyAttr(videoAdaptationSet, newVideoAdaptationSetElement)

            // 创建新的 SegmentTemplate
            val newSegmentTemplateElement = newDoc.createElement("SegmentTemplate")
            // 复制属性
            copyAttr(videoSegmentTemplate, newSegmentTemplateElement)

            // 创建新的 Representation
            val newRepresentationElement = newDoc.createElement("Representation")
            // 复制属性
            copyAttr(videoRepresentation, newRepresentationElement)

            // If either template value cannot be split, getExts returns null and both extensions
            // fall back to m4v.
            val fileNames = getExts(videoSegmentTemplate)


            val videoExt: String
            val videoInitExt: String
            if (fileNames != null) {
                videoExt = fileNames.first
                videoInitExt = fileNames.second
            } else {
                videoExt = "m4v"
                videoInitExt = "m4v"
            }
            videoInfo.videoExt = videoExt
            videoInfo.videoInitExt = videoInitExt

            // These calls overwrite the copied media and initialization values, while timescale,
            // duration, startNumber and the other copied attributes stay. The escaped dollars keep
            // $Number$ literal for the player. With extensions m4s and mp4 the result is
            // part/video_$Number$.m4s and part/video_init.mp4.
            newSegmentTemplateElement.setAttribute("media", "part/video_\$Number\$.$videoExt")
            newSegmentTemplateElement.setAttribute("initialization", "part/video_init.$videoInitExt")

            // 将新的 SegmentTemplate 添加到 AdaptationSet
            newVideoAdaptationSetElement.appendChild(newSegmentTemplateElement)

            // 将新的 Representation 添加到 AdaptationSet
            newVideoAdaptationSetElement.appendChild(newRepresentationElement)

            // 将新的 AdaptationSet 添加到 Period
            newPeriodElement.appendChild(newVideoAdaptationSetElement)

            RR.d("这里11111${audioAdaptationSet}|${audioRepresentation}|${audioSegmentTemplate}")
            //要下载音频
            if(audioAdaptationSet != null && audioRepresentation != null && audioSegmentTemplate != null){
                RR.d("这里2222")
                // Audio is copied only when its set, Representation and template were all found
                // and audioInfo is non-null; otherwise the output holds video alone.
                if(audioInfo != null){
                    RR.d("这里3333")
                    // 创建新的 AdaptationSet
                    val newAudioAdaptationSetElement = newDoc.createElement("AdaptationSet")
                    // 复制属性
                    copyAttr(audioAdaptationSet, newAudioAdaptationSetElement)

                    // 创建新的 SegmentTemplate
                    val newAudioSegmentTemplateElement = newDoc.createElement("SegmentTemplate")
                    // 复制属性
                    copyAttr(audioSegmentTemplate, newAudioSegmentTemplateElement)

                    // 创建新的 Representation
                    val newAudioRepresentationElement = newDoc.createElement("Representation")
                    // 复制属性
                    copyAttr(audioRepresentation, newAudioRepresentationElement)

                    val audioFileNames = getExts(audioSegmentTemplate)


                    val audioExt: String
                    val audioInitExt: String
                    if (audioFileNames != null) {
                        audioExt = audioFileNames.first
                        audioInitExt = audioFileNames.second
                    } else {
                        // Audio uses the same m4v fallback as video.
                        audioExt = "m4v"
                        audioInitExt = "m4v"
                    }
                    audioInfo.videoExt = audioExt
                    audioInfo.videoInitExt = audioInitExt

                    // Audio files share the part folder with video and are kept apart by the
                    // audio_ prefix.
                    newAudioSegmentTemplateElement.setAttribute("media", "part/audio_\$Number\$.$audioExt")
                    newAudioSegmentTemplateElement.setAttribute("initialization", "part/audio_init.$audioInitExt")

                    // 将新的 SegmentTemplate 添加到 AdaptationSet
                    newAudioAdaptationSetElement.appendChild(newAudioSegmentTemplateElement)

                    // 将新的 Representation 添加到 AdaptationSet
                    newAudioAdaptationSetElement.appendChild(newAudioRepresentationElement)

                    // 将新的 AdaptationSet 添加到 Period
                    newPeriodElement.appendChild(newAudioAdaptationSetElement)
                }
            }

            // 将新的 MPD 文档写入文件
            val transformerFactory = TransformerFactory.newInstance()
            val transformer = transformerFactory.newTransformer()
            transformer.setOutputProperty(OutputKeys.INDENT, "yes")
            val source = DOMSource(newDoc)
            // FileOutputStream truncates outMpdFile, so transform replaces its contents with the
            // indented serialization of newDoc.
            val result = StreamResult(FileOutputStream(outMpdFile))
            transformer.transform(source, result)
        }
    }


    /**
     * Splits the media and initialization values with FileKit.splitFileName and returns the second
     * element of each, with media first. The node must carry both attributes. Returns null when
     * either split yields null.
     */
    fun getExts(videoSegmentTemplate: Node): Pair<String, String>? {

        // 获取 videoSegmentTemplate 的 media 和 initialization 属性
        val mediaTemplate = videoSegmentTemplate.attributes.getNamedItem("media").nodeValue
        val initializationTemplate = videoSegmentTemplate.attributes.getNamedItem("initialization").nodeValue

        val mediaFileName = FileKit.splitFileName(mediaTemplate)
        if (mediaFileName != null) {
            val initializationFileName = FileKit.splitFileName(initializationTemplate)
            if (initializationFileName != null) {
                return Pair(mediaFileName.second, initializationFileName.second)
            }
        }
        return null
    }

    /**
     * Copies each attribute by name and value. An existing attribute with the same name on newNode
     * is overwritten, which lets createMpd replace media and initialization after copying.
     */
    fun copyAttr(oldNode: Node, newNode: Element) {
        // 复制属性的函数
        for (i in 0 until oldNode.attributes.length) {
            val attribute = oldNode.attributes.item(i)
            newNode.setAttribute(attribute.nodeName, attribute.nodeValue)
        }
    }

    /**
     * Returns the mimeType of the first Representation child that has one. If none does, it
     * returns an empty string, which createMpd treats as neither video nor audio.
     */
    private fun representationMimeType(adaptationSetNode: Node): String {
        for (k in 0 until adaptationSetNode.childNodes.length) {
            val node = adaptationSetNode.childNodes.item(k)
            if (node.nodeName == "Representation") {
                val mimeType = node.attributes.getNamedItem("mimeType")?.nodeValue
                if (mimeType != null) return mimeType
            }
        }
        return ""
    }

}
