/*
 * Converts Redis values to and from bytes with Spring's serializing and deserializing converters.
 * Null maps to an empty array and back, and converter IllegalArgumentExceptions become
 * SerializationException.
 */
package com.mk.spg.permissionuser.config;

import java.util.Objects;

import org.springframework.core.convert.converter.Converter;
import org.springframework.core.serializer.support.DeserializingConverter;
import org.springframework.core.serializer.support.SerializingConverter;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.SerializationException;
import org.springframework.lang.Nullable;

/**
 * <p>功能描述：Redis对象序列化工具。</p>
 */
public class RedisObjectSerializer implements RedisSerializer<Object> {

    /**
     * 序列化转换器。
     */
    private Converter<Object, byte[]> serializingConverter = new SerializingConverter();

    /**
     * 反序列化转换器。
     */
    private Converter<byte[], Object> deserializingConverter = new DeserializingConverter();

    /**
     * 空二进制数据。
     */
    private static final byte[] EMPTY_ARRAY = new byte[0];

    /**
     * 进行序列化。
     *
     * @param o 对象
     * @return 二进制数据
     * @throws SerializationException 序列化异常
     */
    @Nullable
    public byte[] serialize(@Nullable Object o) throws SerializationException {
        // Null is written as zero bytes rather than passed to the converter; deserialize turns
        // zero bytes back into null, so null survives a round trip.
        if (Objects.isNull(o)) {
            return EMPTY_ARRAY;
        }
        try {
            return serializingConverter.convert(o);
        } catch (IllegalArgumentException e) {
            // Callers see a SerializationException carrying this fixed message rather than the
            // converter's exception.
            throw new SerializationException("Redis存储对象时出错：目标对象无法序列化。");
        }
    }

    /**
     * 进行反序列化。
     *
     * @param bytes 二进制数据
     * @return 对象
     * @throws SerializationException 序列化异常
     */
    @Nullable
    public Object deserialize(@Nullable byte[] bytes) throws SerializationException {
        // A missing value and an empty array both read as null, so the converter never receives
        // empty input.
        if (Objects.isNull(bytes) || bytes.length == 0) {
            return null;
        }
        try {
            return deserializingConverter.convert(bytes);
        } catch (IllegalArgumentException e) {
            throw new SerializationException("Redis读取对象时出错：目标二进制数据无法反序列化。");
        }
    }
}
